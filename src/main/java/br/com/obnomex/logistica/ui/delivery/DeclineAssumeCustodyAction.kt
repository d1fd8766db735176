/*
 * Wraps the view model's declineAssumeCustody call as a no-argument callback object.
 */
package br.com.obnomex.logistica.ui.delivery

private class DeclineAssumeCustodyAction(private val viewModel: DeliveryViewModel) : Function0<Unit> {
    override fun invoke() {
        viewModel.declineAssumeCustody()
    }
}
