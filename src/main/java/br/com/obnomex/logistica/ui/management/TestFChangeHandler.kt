/*
 * Text-change callback that passes each raw string straight to DsConfigViewModel.onTestF,
 * unparsed.
 */
package br.com.obnomex.logistica.ui.management

internal class TestFChangeHandler(
    private val viewModel: DsConfigViewModel
): (String) -> Unit {

    override fun invoke(value: String) {
        viewModel.onTestF(value = value)
    }
}
