/*
 * Renders the pay button text from a busy flag and a driver stats snapshot, both fixed at
 * construction; while busy it shows a processing label, otherwise the driver's unpaidCents
 * formatted by PayRules.formatBrl.
 */
package br.com.obnomex.logistica.ui.finance.management

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import br.com.obnomex.logistica.domain.finance.DriverPeriodStats
import br.com.obnomex.logistica.domain.finance.PayRules

internal class PayButtonLabel(
    private val busy: Boolean,
    private val driver: DriverPeriodStats
) {
    @Composable
    fun RowScope.Content() {
        Text(
            if (busy) {
                "Processando…"
            } else {
                "Registrar pagamento · ${PayRules.formatBrl(driver.unpaidCents)}"
            }
        )
    }
}
