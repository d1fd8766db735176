/*
 * Turns a billing status check for one fixed stored session into a no-argument callback.
 */
package br.com.obnomex.logistica

import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.ui.billing.BillingViewModel

private class CheckBillingStatus(private val billingVm: BillingViewModel, private val session: StoredSession) : () -> Unit {
    override fun invoke() { billingVm.checkStatus(session) }
}
