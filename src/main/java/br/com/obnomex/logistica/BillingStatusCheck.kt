package br.com.obnomex.logistica

import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.ui.billing.BillingViewModel

/**
 * The session may be null, and it is passed to checkStatus unchanged.
 */
private suspend inline fun checkBillingStatus(billingVm: BillingViewModel, session: StoredSession?) = billingVm.checkStatus(session)
