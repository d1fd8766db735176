package br.com.obnomex.logistica

import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.ui.billing.BillingViewModel

/**
 * The session may be null; without one nothing is checked.
 */
private suspend inline fun checkBillingStatus(billingVm: BillingViewModel, session: StoredSession?) {
    session?.let(billingVm::checkStatus)
}
