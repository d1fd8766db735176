/*
 * Click handler that sets the shared showInactive flag to false, which selects the active-only
 * view.
 */
package br.com.obnomex.logistica.ui.finance.management

import androidx.compose.runtime.MutableState

internal class ShowActiveAction(
    private val showInactive: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showInactive.value = false
    }
}
