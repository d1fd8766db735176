package br.com.obnomex.logistica.domain.routing

/** Placa / rótulo de rua lido por OCR. */
data class StreetLabelDetection(
    val text: String,
    val normX: Float,
    val normY: Float,
    val confidence: Double,
)
