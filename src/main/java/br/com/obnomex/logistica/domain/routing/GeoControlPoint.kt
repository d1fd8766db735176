package br.com.obnomex.logistica.domain.routing

/** Ponto de controle para âncora geográfica da imagem. */
data class GeoControlPoint(
    val normX: Float,
    val normY: Float,
    val lat: Double,
    val lon: Double,
    val source: ControlPointSource,
    val confidence: Double,
    val label: String? = null,
)
