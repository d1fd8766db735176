package br.com.obnomex.logistica.domain.routing

data class StopPoint(
    val id: String,
    val label: String,
    val latitude: Double,
    val longitude: Double,
    /** Número da parada de origem, quando existir. */
    val externalStopNumber: String? = null,
    /** Endereço textual, quando existir. */
    val address: String? = null,
    val postalCode: String? = null,
    /** Posição do pino na foto, em pixels, quando existir. */
    val pixelX: Float? = null,
    val pixelY: Float? = null,
    /** URI de origem da foto que contém esta parada. */
    val sourceImageUri: String? = null,
    /** Origem da parada, ex.: "coherent:3" quando o mesmo pino veio de várias prints. */
    val sourceHint: String? = null,
) {
    init {
        // NaN or infinite coordinates are rejected at construction, so distance math never sees
        // them; range is not checked.
        require(!latitude.isInfinite() && !latitude.isNaN()) { "Coordenadas inválidas para parada $id" }
        require(!longitude.isInfinite() && !longitude.isNaN()) { "Coordenadas inválidas para parada $id" }
    }
}
