/*
 * Renders the whole DriverReservesDto as one ReservesSummaryCard inside a lazy-list item.
 */
package br.com.obnomex.logistica.ui.finance.management

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import br.com.obnomex.logistica.data.remote.DriverReservesDto

/**
 * The data is fixed at construction and shown unchanged on each recomposition.
 */
internal class ReservesSummaryItem(private val data: DriverReservesDto) {
    @Composable
    fun LazyItemScope.Content() {
        ReservesSummaryCard(data = data)
    }
}
