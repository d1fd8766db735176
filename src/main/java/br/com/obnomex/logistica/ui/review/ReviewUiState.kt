package br.com.obnomex.logistica.ui.review

import br.com.obnomex.logistica.data.local.entity.PackageEntity
import br.com.obnomex.logistica.ui.scan.ScanFlash

/** UI state of the review screen - packages, review selection and the scanner. */
data class ReviewUiState(
    val packages: List<PackageEntity> = emptyList(),
    /** Packages ticked on the checklist during the review. */
    val checked: Set<String> = emptySet(),
    /** True while the in-review scanner is open. */
    val scanning: Boolean = false,
    val flash: ScanFlash = ScanFlash.NONE,
    val flashMessage: String = "",
    /** Code highlighted on the checklist, or null when none. */
    val flashCode: String? = null,
)
