/*
 * Disposal result that calls resetSession on the view model when the disposable effect ends.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.runtime.DisposableEffectResult

private class SessionDisposable(
    private val viewModel: HubAuditViewModel
) : DisposableEffectResult {
    override fun dispose() = viewModel.resetSession()
}
