/*
 * Renders the driver reserve at a lazy-list index as a DriverReserveCard.
 */
package br.com.obnomex.logistica.ui.finance.management

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import br.com.obnomex.logistica.data.remote.DriverReserveDto

internal class DriverReserveItems(private val items: List<DriverReserveDto>) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The index must lie inside items, or the list lookup throws.
        DriverReserveCard(driver = items[index])
    }
}
