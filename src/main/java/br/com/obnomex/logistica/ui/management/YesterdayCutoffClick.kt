/*
 * Click callback that selects DsCutoff.ONTEM through the view model's onCutoffChange.
 */
package br.com.obnomex.logistica.ui.management

internal class YesterdayCutoffClick(
    private val viewModel: DsConfigViewModel
): () -> Unit {
    override fun invoke() {
        viewModel.onCutoffChange(DsCutoff.ONTEM)
    }
}
