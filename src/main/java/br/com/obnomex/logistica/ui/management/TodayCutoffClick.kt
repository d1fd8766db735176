/*
 * Click callback that sets the view model's cutoff to DsCutoff.HOJE on each invocation.
 */
package br.com.obnomex.logistica.ui.management

internal class TodayCutoffClick(
    private val viewModel: DsConfigViewModel
): () -> Unit {
    override fun invoke() {
        viewModel.onCutoffChange(value = DsCutoff.HOJE)
    }
}
