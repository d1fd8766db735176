package br.com.obnomex.logistica.domain.routing

/** Resultado da comparação entre perfis de otimização. */
data class RouteComparison(
    val start: StopPoint,
    val profiles: List<OptimizedRoute>
) {
    /**
     * Returns the first profile with this objective, or null when it was not computed.
     */
    fun forObjective(objective: RouteObjective): OptimizedRoute? =
        profiles.firstOrNull { it.objective == objective }
}
