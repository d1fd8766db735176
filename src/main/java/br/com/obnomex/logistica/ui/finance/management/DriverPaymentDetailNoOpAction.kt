/*
 * Singleton no-argument callback whose invocation does nothing, usable wherever a handler is
 * required.
 */
package br.com.obnomex.logistica.ui.finance.management

private object DriverPaymentDetailNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
