/*
 * Text-change callback that passes each edited formula string unchanged to
 * DsConfigViewModel.onFormulaChange, with no validation here.
 */
package br.com.obnomex.logistica.ui.management

internal class FormulaChangeHandler(
    private val viewModel: DsConfigViewModel
): (String) -> Unit {

    override fun invoke(
        value: String
    ) {
        viewModel.onFormulaChange(
            value = value
        )
    }
}
