/*
 * Holds one snapshot of the route planner: the current step, zone name, start point and stops,
 * plus nullable results, import preview and messages that stay null until set.
 */
package br.com.obnomex.logistica.ui.routing

import br.com.obnomex.logistica.domain.routing.ImportPreview
import br.com.obnomex.logistica.domain.routing.OperationZones
import br.com.obnomex.logistica.domain.routing.OptimizedRoute
import br.com.obnomex.logistica.domain.routing.RouteComparison
import br.com.obnomex.logistica.domain.routing.StopPoint

/**
 * Defaults open at the STOPS step with no stops, taking the zone name and start depot from two
 * separate OperationZones.default() calls.
 */
data class PlanRouteUiState(
    val step: PlanRouteStep = PlanRouteStep.STOPS,
    val zoneName: String = OperationZones.default().displayName,
    val start: StopPoint = OperationZones.default().depot,
    val stops: List<StopPoint> = emptyList(),
    val comparison: RouteComparison? = null,
    val selected: OptimizedRoute? = null,
    val savedRouteId: String? = null,
    val busy: Boolean = false,
    val importPreview: ImportPreview? = null,
    val message: String? = null,
    val error: String? = null,
)
