/*
 * Only writes pkg.code into confirmReleaseCode; no release happens here, and the code reading that
 * state acts on it.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.runtime.MutableState

import br.com.obnomex.logistica.data.local.entity.PackageEntity

private class RequestReleaseAction(
    private val pkg: PackageEntity,
    private val confirmReleaseCode: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        confirmReleaseCode.value = pkg.code
    }
}
