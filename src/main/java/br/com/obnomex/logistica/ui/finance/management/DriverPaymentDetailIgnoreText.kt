/*
 * Singleton text-change callback that discards every string it receives and does nothing.
 */
package br.com.obnomex.logistica.ui.finance.management

private object DriverPaymentDetailIgnoreText : (String) -> Unit {
    override fun invoke(it: String) = Unit
}
