/*
 * Screen state for one driver's performance detail, which starts as loading with no error or
 * detail.
 */
package br.com.obnomex.logistica.ui.hub

import br.com.obnomex.logistica.data.remote.HubDriverPerformanceDetailDto

data class HubDriverPerformanceUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val detail: HubDriverPerformanceDetailDto? = null,
)
