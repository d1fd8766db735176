package br.com.obnomex.logistica.domain.routing

/** Âncora de rua ou marcador no impresso (coordenada normalizada da imagem). */
data class MapAnchor(
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val normX: Float? = null,
    val normY: Float? = null,
)
