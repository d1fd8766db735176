package br.com.obnomex.logistica.domain.routing

/** Token OCR com posição normalizada (0–1). */
data class OcrToken(
    val text: String,
    val normX: Float,
    val normY: Float,
)
