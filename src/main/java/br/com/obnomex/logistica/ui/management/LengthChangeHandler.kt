/*
 * Text-change callback that forwards each raw length string, unparsed, to
 * DsConfigViewModel.onLengthChange.
 */
package br.com.obnomex.logistica.ui.management

internal class LengthChangeHandler(
    private val viewModel: DsConfigViewModel
): (String) -> Unit {

    override fun invoke(
        value: String
    ) {
        viewModel.onLengthChange(value = value)
    }

}
