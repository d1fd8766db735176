/*
 * Handler that asks onAdjustSeats to change the seat count by minus one.
 */
package br.com.obnomex.logistica.ui.billing

private class DecreaseSeats(
    private val onAdjustSeats: (Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onAdjustSeats(-1)
    }
}
