/*
 * Dismiss handler that sets the shared delete code to null without removing anything from the
 * agency.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.runtime.MutableState

private class DismissDeleteAction(
    private val confirmDeleteCode: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() = setConfirmDeleteCode(confirmDeleteCode, null)
}
