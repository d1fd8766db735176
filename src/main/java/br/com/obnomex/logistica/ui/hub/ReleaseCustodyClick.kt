/*
 * Confirm action that releases custody of one package through the view model, then clears the
 * pending confirmation code.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.runtime.MutableState

internal class ReleaseCustodyClick(
    private val viewModel: HubInventoryViewModel,
    private val code: String,
    private val confirmReleaseCode: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        viewModel.releaseCustody(code)
        confirmReleaseCode.value = null
    }
}
