package br.com.obnomex.logistica.ui.hub

import androidx.compose.runtime.MutableState

/**
 * Confirm action for the release dialog; the view model call comes before clearing the code, which
 * closes the dialog.
 */
internal class ReleaseCustodyClick(
    private val viewModel: HubInventoryViewModel,
    private val code: String,
    private val confirmReleaseCodeDelegate: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        viewModel.releaseCustody(code)
        confirmReleaseCodeDelegate.value = null
    }
}
