/*
 * Immutable state for a package audit screen: agency packages, an optional lookup result,
 * conference progress as sets of checked and unexpected codes, and the latest scan flash and read.
 */
package br.com.obnomex.logistica.ui.hub

import br.com.obnomex.logistica.data.local.entity.PackageEntity
import br.com.obnomex.logistica.ui.scan.ScanFlash

data class HubAuditUiState(
    val agencyPackages: List<PackageEntity> = emptyList(),
    val lookup: PackageLookupUi? = null,
    val conferenceActive: Boolean = false,
    val checked: Set<String> = emptySet(),
    val unexpected: Set<String> = emptySet(),
    val flash: ScanFlash = ScanFlash.NONE,
    val flashMessage: String = "",
    val flashCode: String? = null,
    val lastReadCode: String? = null,
    val lastReadDuplicate: Boolean = false,
)
