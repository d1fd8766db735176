package br.com.obnomex.logistica

import android.app.Activity
import android.content.Intent
import android.net.Uri

import androidx.compose.runtime.State

import br.com.obnomex.logistica.ui.billing.BillingViewModel
import br.com.obnomex.logistica.ui.billing.SubscriptionUiState

suspend fun PortalUrlLauncher(
    billingVm: BillingViewModel,
    billingState: State<SubscriptionUiState>,
    activity: Activity
) {
    // Nothing to open while no portal URL is pending.
    val portalUrlToOpen = billingState.value.portalUrlToOpen ?: return
    // A failure to start the viewer is ignored; the URL is consumed either way.
    runCatching {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(portalUrlToOpen)))
    }
    // Clearing the URL keeps the next run from opening the same page again.
    billingVm.consumePortalUrl()
}
