/*
 * Text-change callback that passes each raw string straight to DsConfigViewModel.onTestH,
 * unparsed.
 */
package br.com.obnomex.logistica.ui.management

internal class TestHChangeHandler(
    private val viewModel: DsConfigViewModel
): (String) -> Unit {

    override fun invoke(value: String) {
        viewModel.onTestH(value = value)
    }
}
