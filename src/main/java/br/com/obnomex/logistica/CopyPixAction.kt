/*
 * Wraps the billing view model's onPixCopied call, with one stored session fixed at construction,
 * as a () -> Unit.
 */
package br.com.obnomex.logistica

import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.ui.billing.BillingViewModel

class CopyPixAction(private val billingVm: BillingViewModel, private val session: StoredSession) : () -> Unit {
    override fun invoke() {
        billingVm.onPixCopied(session)
    }
}
