/*
 * Click callback that sets the view model's period mode to DsPeriodMode.MESES on each invocation.
 */
package br.com.obnomex.logistica.ui.management

internal class MonthsModeClick(
    private val viewModel: DsConfigViewModel
): () -> Unit {
    override fun invoke() {
        viewModel.onModeChange(value = DsPeriodMode.MESES)
    }
}
