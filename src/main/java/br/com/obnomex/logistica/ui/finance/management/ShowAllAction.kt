/*
 * Click handler that sets the shared showInactive flag to true, which selects the view of all
 * reserves.
 */
package br.com.obnomex.logistica.ui.finance.management

import androidx.compose.runtime.MutableState

internal class ShowAllAction(
    private val showInactive: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showInactive.value = true
    }
}
