/*
 * Suspending step that moves to the home screen only when the current billing state grants
 * commercial access. Otherwise the screen stays unchanged.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import br.com.obnomex.logistica.ui.billing.SubscriptionUiState

class GoHomeIfCommercialAccess(private val billingState: State<SubscriptionUiState>, private val screen: MutableState<Screen>) {
    suspend fun run() {
        if (billingState.currentBillingState().hasCommercialAccess) {
            screen.setScreen(Screen.Home)
        }
    }
}
