package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import br.com.obnomex.logistica.ui.billing.SubscriptionUiState

// Goes back to Home once access is granted by a subscription that is not a trial.
suspend fun HomeRedirectEffect(
    billingState: State<SubscriptionUiState>,
    screen: MutableState<Screen>
) {
    // Without commercial access there is nothing to do; the current screen is left as it is.
    if (!billingState.value.hasCommercialAccess) return
    // A trial counts as access but must not trigger the redirect; the status match ignores case.
    if (billingState.value.status.equals("TRIAL", ignoreCase = true)) return
    screen.value = Screen.Home
}
