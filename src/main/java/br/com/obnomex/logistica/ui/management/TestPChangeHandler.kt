/*
 * Text-change callback that passes each raw string straight to DsConfigViewModel.onTestP,
 * unparsed.
 */
package br.com.obnomex.logistica.ui.management

internal class TestPChangeHandler(
    private val viewModel: DsConfigViewModel
): (String) -> Unit {

    override fun invoke(value: String) {
        viewModel.onTestP(value = value)
    }
}
