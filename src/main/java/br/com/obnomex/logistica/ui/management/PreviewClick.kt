/*
 * Click callback that calls DsConfigViewModel.preview with no arguments on every click.
 */
package br.com.obnomex.logistica.ui.management

internal class PreviewClick(
    private val viewModel: DsConfigViewModel
): () -> Unit {
    override fun invoke() {
        viewModel.preview()
    }
}
