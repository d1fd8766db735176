/*
 * Hub performance screen state: starts loading, holds optional error and data, plus ranking sort.
 */
package br.com.obnomex.logistica.ui.hub

import br.com.obnomex.logistica.data.remote.HubPerformanceDto

data class HubPerformanceUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val data: HubPerformanceDto? = null,
    val sort: HubRankSort = HubRankSort.Deliveries,
)
