package br.com.obnomex.logistica.ui.review

import br.com.obnomex.logistica.ui.scan.ScanFlash

/** Review selection and scanner feedback grouped into one value. */
private data class ReviewExtras(
    val checked: Set<String> = emptySet(),
    val scanning: Boolean = false,
    val flash: ScanFlash = ScanFlash.NONE,
    val flashMessage: String = "",
    val flashCode: String? = null,
)
