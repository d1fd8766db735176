/*
 * Click handler that passes the driver's pixKey, the amount and the memo, all fixed at
 * construction, to the context's copyPixCopiaCola extension.
 */
package br.com.obnomex.logistica.ui.finance.management

import android.content.Context
import br.com.obnomex.logistica.domain.finance.DriverPeriodStats

internal class CopyPixAction(
    private val context: Context,
    private val driver: DriverPeriodStats,
    private val amountForPix: Long,
    private val pixMemo: String
) : () -> Unit {
    override fun invoke() {
        context.copyPixCopiaCola(driver.pixKey, amountForPix, pixMemo)
    }
}
