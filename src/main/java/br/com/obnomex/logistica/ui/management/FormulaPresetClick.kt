/*
 * Click callback bound to one DsFormulaPreset; invoking it replaces the formula through the same
 * onFormulaChange path that typed input uses.
 */
package br.com.obnomex.logistica.ui.management

internal class FormulaPresetClick(
    private val viewModel: DsConfigViewModel,
    private val preset: DsFormulaPreset
): () -> Unit {

    override fun invoke() {
        viewModel.onFormulaChange(
            value = preset.formula,
        )
    }
}
