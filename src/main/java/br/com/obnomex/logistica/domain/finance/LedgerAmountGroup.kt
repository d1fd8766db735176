/*
 * Pairs one ledger amount with how many times it occurs; the total is their product.
 */
package br.com.obnomex.logistica.domain.finance

data class LedgerAmountGroup(
    val amountCents: Long,
    val count: Int,
) {
    val totalCents: Long
        get() = amountCents * count
}
