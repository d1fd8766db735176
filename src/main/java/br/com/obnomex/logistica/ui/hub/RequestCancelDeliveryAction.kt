/*
 * Only writes pkg.code into confirmCancelDeliveryCode; it calls no view-model method, so the
 * cancellation is left to code reading that state.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.runtime.MutableState

import br.com.obnomex.logistica.data.local.entity.PackageEntity

private class RequestCancelDeliveryAction(
    private val pkg: PackageEntity,
    private val confirmCancelDeliveryCode: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        confirmCancelDeliveryCode.value = pkg.code
    }
}
