/*
 * Holds the current management dashboard, defaulted when absent, plus an optional previous one.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ManagementDashboardSnapshotDto(
    val current: ManagementDashboardDto = ManagementDashboardDto(),
    val previous: ManagementDashboardDto? = null,
)
