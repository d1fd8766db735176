package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.data.local.entity.RouteEntity

/**
 * Outcome of routing a package onto a route: [Ok] with the route and its [Ok.packageCount],
 * or [Rejected] with a message.
 */
sealed class RouteResult {
    /**
     * packageCount defaults to zero, so an Ok built without it reports no packages on the route.
     */
    data class Ok(val route: RouteEntity, val packageCount: Int = 0) : RouteResult()
    data class Rejected(val message: String) : RouteResult()
}
