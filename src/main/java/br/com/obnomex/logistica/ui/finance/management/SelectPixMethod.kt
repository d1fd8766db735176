/*
 * Writes DriverPaymentMethod.PIX into the shared selectedMethod state, replacing any earlier
 * choice such as the one SelectCashMethod sets.
 */
package br.com.obnomex.logistica.ui.finance.management

import androidx.compose.runtime.MutableState
import br.com.obnomex.logistica.domain.finance.DriverPaymentMethod

internal class SelectPixMethod(
    private val selectedMethod: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedMethod.value = DriverPaymentMethod.PIX
    }
}
