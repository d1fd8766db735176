/*
 * Binds a StoredSession to a no-argument callback that passes it to billingVm.requestSeatUpgrade.
 */
package br.com.obnomex.logistica

import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.ui.billing.BillingViewModel

class RequestSeatUpgrade(
    private val billingVm: BillingViewModel,
    private val session: StoredSession,
) : () -> Unit {
    override fun invoke() { billingVm.requestSeatUpgrade(session) }
}
