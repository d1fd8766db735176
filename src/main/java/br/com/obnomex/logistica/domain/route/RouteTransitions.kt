package br.com.obnomex.logistica.domain.route

/**
 * Transições permitidas pra status de rota.
 * Fluxo: RASCUNHO → EM_MONTAGEM → FECHADA, com cancelamento nos dois primeiros.
 */
object RouteTransitions {
    /**
     * Only RASCUNHO and EM_MONTAGEM have exits; every other status, FECHADA included, is terminal
     * here.
     */
    private val allowed: Map<RouteStatus, Set<RouteStatus>> = mapOf(
        RouteStatus.RASCUNHO  to setOf(RouteStatus.EM_MONTAGEM, RouteStatus.CANCELADA),
        RouteStatus.EM_MONTAGEM to setOf(RouteStatus.FECHADA, RouteStatus.CANCELADA)
    )

    /**
     * Same-status moves are always rejected, and a status absent from the map has no valid move.
     */
    fun can(from: RouteStatus, to: RouteStatus): Boolean =
        from != to && (allowed[from]?.contains(to) ?: false)

    /**
     * Throws IllegalStateException with both status names when the move is not allowed.
     */
    fun require(from: RouteStatus, to: RouteStatus) {
        if (!can(from, to)) {
            throw IllegalStateException("Transição de rota inválida: ${from.name} → ${to.name}")
        }
    }
}
