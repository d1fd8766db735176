/*
 * Only writes pkg.code into confirmDeleteCode; no deletion happens here, and the code reading that
 * state performs it.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.runtime.MutableState

import br.com.obnomex.logistica.data.local.entity.PackageEntity

private class RequestDeleteAction(
    private val pkg: PackageEntity,
    private val confirmDeleteCode: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        confirmDeleteCode.value = pkg.code
    }
}
