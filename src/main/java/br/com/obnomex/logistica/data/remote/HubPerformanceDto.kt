package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * Hub ranking: one row per driver, sorted on the client. An absent list decodes as empty.
 */
@Serializable
data class HubPerformanceDto(
    val drivers: List<HubDriverRankDto> = emptyList(),
)
