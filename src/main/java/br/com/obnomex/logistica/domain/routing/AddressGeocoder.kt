package br.com.obnomex.logistica.domain.routing

/**
 * Porta para resolver endereços textuais em coordenadas geográficas.
 * O módulo [domain] só conhece o contrato.
 */
interface AddressGeocoder {
    /**
     * Busca coordenadas para um [query] de endereço limitado à área de [zone], quando houver.
     * Retorna null se não houver resultado.
     */
    suspend fun geocode(query: String, zone: OperationZone?): Pair<Double, Double>?
}
