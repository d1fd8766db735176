/*
 * Writes DriverPaymentMethod.DINHEIRO into the shared selectedMethod state, which ConfirmPayLabel
 * displays and PaymentConfirmAction passes to onPay.
 */
package br.com.obnomex.logistica.ui.finance.management

import androidx.compose.runtime.MutableState
import br.com.obnomex.logistica.domain.finance.DriverPaymentMethod

internal class SelectCashMethod(
    private val selectedMethod: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedMethod.value = DriverPaymentMethod.DINHEIRO
    }
}
