/*
 * Renders the confirm button text for paying, reading the shared selectedMethod state on each
 * recomposition, so the label follows whichever method is currently picked.
 */
package br.com.obnomex.logistica.ui.finance.management

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import br.com.obnomex.logistica.domain.finance.DriverPaymentMethod

internal class ConfirmPayLabel(
    private val selectedMethod: MutableState<String>
) {
    @Composable
    fun RowScope.Content() {
        Text("Confirmar ${DriverPaymentMethod.label(selectedMethod.value)}")
    }
}
