package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.data.local.entity.PlannedRouteEntity
import br.com.obnomex.logistica.data.local.entity.PlannedStopEntity

/** A saved planned route plus its stops. */
data class SavedPlannedRoute(
    val route: PlannedRouteEntity,
    val stops: List<PlannedStopEntity>
)
