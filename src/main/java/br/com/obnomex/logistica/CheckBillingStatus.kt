/*
 * Binds a fixed StoredSession to a no-argument callback that asks billingVm to check its status.
 */
package br.com.obnomex.logistica

import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.ui.billing.BillingViewModel

class CheckBillingStatus(
    private val billingVm: BillingViewModel,
    private val session: StoredSession,
) : () -> Unit {
    override fun invoke() { billingVm.checkStatus(session) }
}
