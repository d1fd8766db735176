/*
 * Saves a driver's route plan on the device as one PlannedRouteEntity plus one PlannedStopEntity
 * per stop, all linked by a single random route id. The plan is tied to the driver and agency of
 * the current session. The earlier active plan is archived before the new one is written. Any
 * error, including a missing session, comes back as a failed Result instead of being thrown.
 */
package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.data.local.dao.PlannedRouteDao
import br.com.obnomex.logistica.data.local.dao.SessionDao
import br.com.obnomex.logistica.data.local.entity.PlannedRouteEntity
import br.com.obnomex.logistica.data.local.entity.PlannedStopEntity
import br.com.obnomex.logistica.domain.routing.OptimizedRoute
import br.com.obnomex.logistica.domain.routing.StopPoint
import java.util.UUID

/** Planos de rota do motorista, guardados só no aparelho; cada motorista tem um plano ativo. */
class PlannedRouteRepository(
    private val plannedRouteDao: PlannedRouteDao,
    private val sessionDao: SessionDao,
) {
    /** Arquiva o plano ativo do motorista e grava este, com as paradas na ordem da rota. */
    suspend fun saveActivePlan(
        name: String,
        start: StopPoint,
        route: OptimizedRoute,
        zoneId: String?,
    ): Result<SavedPlannedRoute> = runCatching {
        // Without a session, error() throws before any DAO call, so nothing is archived or
        // written.
        val session = sessionDao.getSession() ?: error("Faça login antes de operar.")
        // The same instant fills both createdAt and updatedAt on a new plan.
        val now = System.currentTimeMillis()
        // This id is the plan's primary key and the plannedRouteId of every stop, so both are
        // built before anything is saved.
        val routeId = UUID.randomUUID().toString()
        val entity = PlannedRouteEntity(
            id = routeId,
            driverId = session.userId,
            agencyId = session.agencyId,
            name = name,
            status = "ACTIVE",
            objective = route.objective.name,
            startLatitude = start.latitude,
            startLongitude = start.longitude,
            startLabel = start.label,
            totalDistanceKm = route.totalDistanceKm,
            totalDurationMin = route.totalDurationMin,
            zoneId = zoneId,
            createdAtEpochMs = now,
            updatedAtEpochMs = now,
        )
        // sequenceIndex is the zero-based position in orderedStops, for example 0, 1, 2 for three
        // stops, and each stop gets its own UUID.
        val stops = route.orderedStops.mapIndexed { index, stop ->
            PlannedStopEntity(
                id = UUID.randomUUID().toString(),
                plannedRouteId = routeId,
                sequenceIndex = index,
                label = stop.label,
                latitude = stop.latitude,
                longitude = stop.longitude,
                externalStopNumber = stop.externalStopNumber,
                address = stop.address,
                postalCode = stop.postalCode,
                pixelX = stop.pixelX,
                pixelY = stop.pixelY,
                sourceImageUri = stop.sourceImageUri,
            )
        }
        // Archiving runs before the upsert, so the new ACTIVE row is written only after the
        // driver's earlier active plan is archived. If a later call throws, runCatching returns
        // the failure, but the steps already run are not undone here.
        plannedRouteDao.archiveActiveForDriver(session.userId)
        plannedRouteDao.upsertRoute(entity)
        plannedRouteDao.replaceStops(routeId, stops)
        // The returned value holds the same entity and stop list that were passed to the DAO.
        SavedPlannedRoute(entity, stops)
    }
}
