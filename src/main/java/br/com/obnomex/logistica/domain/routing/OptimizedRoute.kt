package br.com.obnomex.logistica.domain.routing

/**
 * Resultado de otimização de rota (ordem das paradas e métricas estimadas).
 */
data class OptimizedRoute(
    val objective: RouteObjective,
    val orderedStops: List<StopPoint>,
    val totalDistanceKm: Double,
    val totalDurationMin: Double
)
