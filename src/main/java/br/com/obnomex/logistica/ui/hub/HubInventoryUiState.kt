/*
 * Hub inventory screen state: pending and delivered packages, a driverNames map, and a ready flag.
 */
package br.com.obnomex.logistica.ui.hub

import br.com.obnomex.logistica.data.local.entity.PackageEntity

data class HubInventoryUiState(
    val pending: List<PackageEntity> = emptyList(),
    val delivered: List<PackageEntity> = emptyList(),
    val driverNames: Map<String, String> = emptyMap(),
    val ready: Boolean = false,
)
