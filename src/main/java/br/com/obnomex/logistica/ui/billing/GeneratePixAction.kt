package br.com.obnomex.logistica.ui.billing

/**
 * Routes the main button to the upgrade flow or to the monthly Pix, by seat count.
 */
private class GeneratePixAction(
    private val state: SubscriptionUiState,
    private val onRequestSeatUpgrade: () -> Unit,
    private val onGeneratePix: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Seats beyond the current limit go through the upgrade flow instead of the monthly Pix
        if (state.selectedSeats > state.driverSeatLimit) {
            onRequestSeatUpgrade()
        } else {
            onGeneratePix()
        }
    }
}
