package br.com.obnomex.logistica.ui.hub

import br.com.obnomex.logistica.ui.scan.ScanFlash

/** Campos extras do estado da conferência do hub. */
internal data class HubAuditExtras(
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
