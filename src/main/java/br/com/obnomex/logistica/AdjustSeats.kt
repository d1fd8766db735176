/*
 * Adapts an Int seat count into a callback that forwards it to billingVm.adjustSelectedSeats.
 */
package br.com.obnomex.logistica

import br.com.obnomex.logistica.ui.billing.BillingViewModel

class AdjustSeats(
    private val billingVm: BillingViewModel,
) : (Int) -> Unit {
    override fun invoke(seats: Int) { billingVm.adjustSelectedSeats(seats) }
}
