/*
 * Shows the monthly price breakdown for a subscription. The base-plan and per-driver price rows
 * always appear, using labels the caller has already formatted. The divider, the subtotal for
 * added drivers and the emphasized monthly total appear only when the state has extra seats.
 */
package br.com.obnomex.logistica.ui.billing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun BreakdownContent(
    state: SubscriptionUiState,
    baseLabel: String,
    extraLabel: String,
    projectedLabel: String,
) {
    Column(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        BreakdownRow("Plano base (${state.includedDrivers} motoristas)", "R$ $baseLabel")
        BreakdownRow("Motorista adicional", "+ R$ $extraLabel /cada")
        // With zero extra seats, the card stops at the two price rows and shows no total line.
        if (state.extraSeats > 0) {
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 4.dp),
                color = CardBorder,
            )
            BreakdownRow(
                "${state.extraSeats} adicional(is)",
                "+ R$ ${formatMoney(state.extraSeats * state.extraDriverPrice)}",
            )
            BreakdownRow("Total mensal", "R$ $projectedLabel", emphasize = true)
        }
    }
}
