package br.com.obnomex.logistica.domain.routing

/** Estado do preview de importação. */
data class ImportPreview(
    val phase: ImportPhase,
    val title: String,
    val detail: String,
    val previewFilePath: String? = null,
    val progress: Float = 0f,
    val streetHits: List<String> = emptyList(),
    val pinCount: Int = 0,
)
