/*
 * Click callback that sets the view model's period mode to DsPeriodMode.PERIODO_PAGAMENTO on each
 * invocation.
 */
package br.com.obnomex.logistica.ui.management

internal class PaymentPeriodModeClick(
    private val viewModel: DsConfigViewModel
): () -> Unit {

    override fun invoke() {
        viewModel.onModeChange(value = DsPeriodMode.PERIODO_PAGAMENTO)
    }

}
