package br.com.obnomex.logistica.domain.routing

/**
 * Pino detectado na foto, com número e coordenadas normalizadas na imagem.
 */
data class DetectedPin(
    val number: String,
    val normX: Float,
    val normY: Float
)
