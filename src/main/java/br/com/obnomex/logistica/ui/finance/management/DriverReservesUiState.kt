/*
 * Screen state for driver reserves; the defaults mean loading, with no error and no data yet.
 */
package br.com.obnomex.logistica.ui.finance.management

import br.com.obnomex.logistica.data.remote.DriverReservesDto

data class DriverReservesUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val data: DriverReservesDto? = null,
)
