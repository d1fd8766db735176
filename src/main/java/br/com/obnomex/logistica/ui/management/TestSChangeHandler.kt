/*
 * Text-change callback that passes each raw string straight to DsConfigViewModel.onTestS,
 * unparsed.
 */
package br.com.obnomex.logistica.ui.management

internal class TestSChangeHandler(
    private val viewModel: DsConfigViewModel
): (String) -> Unit {

    override fun invoke(value: String) {
        viewModel.onTestS(value = value)
    }
}
