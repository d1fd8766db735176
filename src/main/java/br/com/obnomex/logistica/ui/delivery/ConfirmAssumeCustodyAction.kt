/*
 * Wraps the view model's confirmAssumeCustody call as a no-argument callback object.
 */
package br.com.obnomex.logistica.ui.delivery

private class ConfirmAssumeCustodyAction(private val viewModel: DeliveryViewModel) : Function0<Unit> {
    override fun invoke() {
        viewModel.confirmAssumeCustody()
    }
}
