/*
 * Binds a stored session to the billing view model's generatePixCharge call so it runs as a plain
 * () -> Unit.
 */
package br.com.obnomex.logistica

import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.ui.billing.BillingViewModel

class GeneratePixChargeAction(private val billingVm: BillingViewModel, private val session: StoredSession) : () -> Unit {
    override fun invoke() {
        billingVm.generatePixCharge(session)
    }
}
