/*
 * Serves as the two-argument callback that switches the shared screen state to the payment detail
 * of one driver for one financial period.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

import br.com.obnomex.logistica.domain.finance.DriverPeriodStats
import br.com.obnomex.logistica.domain.finance.FinancialPeriod

internal class DriverPaymentDetailNavigation(
    private val screen: MutableState<Screen>
) : (DriverPeriodStats, FinancialPeriod) -> Unit {
    override fun invoke(
        driver: DriverPeriodStats,
        period: FinancialPeriod
    ) {
        // Only the driver id, the period label, and the start and end dates turned into strings
        // with toString are passed into the new screen.
        screen.value = Screen.DriverPaymentDetail(driver.driverId, period.label, period.start.toString(), period.end.toString())
    }
}
