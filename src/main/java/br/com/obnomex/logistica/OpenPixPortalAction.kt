/*
 * Holds a billing view model and a stored session, and on each invocation forwards that session to
 * openPixPortal.
 */
package br.com.obnomex.logistica

import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.ui.billing.BillingViewModel

class OpenPixPortalAction(private val billingVm: BillingViewModel, private val session: StoredSession) : () -> Unit {
    override fun invoke() {
        billingVm.openPixPortal(session)
    }
}
