/*
 * Creates and cancels delivery routes in the local database and reads route rows and
 * active-package counts straight from the DAOs. Both write paths run under one mutex. Each one
 * checks the local session, then looks for an earlier event with the same operationId, and only
 * then validates and writes the route row. After that write, appendEventAndSync records the route
 * event, queues a PENDING sync operation carrying a hand-built JSON payload and, when a
 * SyncRepository was supplied, asks it to sync soon. Callers get a RouteResult with either the
 * route and its active package count or a rejection message.
 */
package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.data.local.dao.RouteDao
import br.com.obnomex.logistica.data.local.dao.RouteEventDao
import br.com.obnomex.logistica.data.local.dao.SessionDao
import br.com.obnomex.logistica.data.local.dao.SyncOperationDao
import br.com.obnomex.logistica.data.local.entity.RouteEntity
import br.com.obnomex.logistica.data.local.entity.RouteEventEntity
import br.com.obnomex.logistica.data.local.entity.SyncOperationEntity
import br.com.obnomex.logistica.domain.route.RouteStatus
import br.com.obnomex.logistica.domain.route.RouteTransitions
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.UUID

/**
 * Rota: verdade local; cada mudança escreve evento append-only ([RouteEventEntity]),
 * operação de sync ([SyncOperationEntity]) e dispara [SyncRepository.requestSyncSoon].
 *
 * `operation_id` já aplicada em um evento devolve a rota existente. Transição inválida
 * é rejeitada pelo código ([RouteTransitions]), não pela opinião do UI.
 *
 * Criação e cancelamento passam por [Mutex].
 */
class RouteRepository(
    private val routeDao: RouteDao,
    private val routeEventDao: RouteEventDao,
    private val syncDao: SyncOperationDao,
    private val sessionDao: SessionDao,
    private val syncRepository: SyncRepository? = null,
) {
    /**
     * Serializes createRoute and cancelRoute only among calls on this same instance; the read
     * methods do not take it.
     */
    private val mutex = Mutex()

    /**
     * Reads skip the mutex, so between the route insert and the event and sync inserts a reader
     * can see the route before its event exists.
     */
    fun observeAgencyRoutes(agencyId: String): Flow<List<RouteEntity>> =
        routeDao.observeByAgency(agencyId)

    fun observePackageCount(routeId: String): Flow<Int> =
        routeDao.observeActivePackageCount(routeId)

    suspend fun packageCount(routeId: String): Int =
        routeDao.countActivePackages(routeId)

    /**
     * Route and count come from two separate DAO reads, so the count is not taken atomically with
     * the row.
     */
    suspend fun getRoute(routeId: String): RouteResult {
        val r = routeDao.findById(routeId) ?: return RouteResult.Rejected("Rota não encontrada.")
        val count = routeDao.countActivePackages(routeId)
        return RouteResult.Ok(r, count)
    }

    /**
     * The default operationId is a fresh UUID on every call, so the replay check only matches when
     * a caller retrying an operation passes the same id again.
     */
    suspend fun createRoute(
        name: String,
        operationId: String = UUID.randomUUID().toString(),
    ): RouteResult = mutex.withLock {
        val session = sessionDao.getSession()
            ?: return@withLock RouteResult.Rejected("Sessão local ausente")
        // Session and name checks run before the replay check, so a retry with a blank name is
        // rejected even if the operation was already applied.
        if (session.userId.isBlank()) return@withLock RouteResult.Rejected("Faça login antes de operar.")
        val normalizedName = name.trim()
        if (normalizedName.isEmpty()) return@withLock RouteResult.Rejected("Informe o nome/região da rota.")

        // Idempotência: operation_id já aplicada.
        routeEventDao.findByOperationId(operationId)?.let { prior ->
            val existing = routeDao.findById(prior.routeId)
                ?: return@withLock RouteResult.Rejected("Operação órfã — contate suporte")
            // A replay writes nothing and returns the route as it is now, with its current count,
            // not as it was when first created.
            val count = routeDao.countActivePackages(existing.id)
            return@withLock RouteResult.Ok(existing, count)
        }

        // The same timestamp is used for the route's creation time, the event and the sync
        // operation, so all three line up.
        val now = System.currentTimeMillis()
        val id = UUID.randomUUID().toString()
        val entity = RouteEntity(
            id = id,
            agencyId = session.agencyId,
            name = normalizedName,
            status = "RASCUNHO",
            createdAtEpochMs = now,
            createdByUserId = session.userId,
            closedAtEpochMs = null,
            closedByUserId = null,
            assignedDriverId = null,
            rowVersion = 1L,
        )
        // The route row is written first; the event and sync operation that reference its id
        // follow in appendEventAndSync.
        routeDao.insert(entity)
        appendEventAndSync(
            routeId = id,
            eventType = "ROTA_CRIADA",
            previousStatus = null,
            newStatus = "RASCUNHO",
            operationId = operationId,
            actorUserId = session.userId,
            deviceId = session.deviceId,
            syncType = "CREATE_ROUTE",
            now = now,
            payloadJson = buildCreatePayload(entity),
        )
        // A route that was just inserted has no packages yet, so the count is fixed at zero
        // instead of queried.
        RouteResult.Ok(entity, packageCount = 0)
    }

    /**
     * A null expectedRowVersion skips the optimistic version check entirely.
     */
    suspend fun cancelRoute(
        routeId: String,
        expectedRowVersion: Long? = null,
        operationId: String = UUID.randomUUID().toString(),
    ): RouteResult = mutex.withLock {
        val session = sessionDao.getSession()
            ?: return@withLock RouteResult.Rejected("Sessão local ausente")
        if (session.userId.isBlank()) return@withLock RouteResult.Rejected("Faça login antes de operar.")

        // Idempotência: operation_id já aplicada.
        routeEventDao.findByOperationId(operationId)?.let { prior ->
            val existing = routeDao.findById(prior.routeId)
                ?: return@withLock RouteResult.Rejected("Operação órfã — contate suporte")
            // This returns the route named by the earlier event, which is not compared with the
            // routeId argument.
            val count = routeDao.countActivePackages(existing.id)
            return@withLock RouteResult.Ok(existing, count)
        }

        val current = routeDao.findById(routeId)
            ?: return@withLock RouteResult.Rejected("Rota não encontrada.")
        // Example: if the stored rowVersion is 2, expected 1 is rejected, while expected 2 passes
        // and the update below writes 3.
        if (expectedRowVersion != null && current.rowVersion != expectedRowVersion) {
            return@withLock RouteResult.Rejected("Versão desatualizada — recarregue a rota.")
        }

        // valueOf throws for any string that is not a RouteStatus name; runCatching turns that
        // into a rejection that quotes the stored value.
        val currentStatus = runCatching { RouteStatus.valueOf(current.status) }.getOrElse {
            return@withLock RouteResult.Rejected("Status de rota inválido: ${current.status}")
        }
        // The canCancel flag is checked before the transition table, so its more specific message
        // wins whenever the flag is false.
        if (!currentStatus.canCancel) {
            return@withLock RouteResult.Rejected(
                "Cancelamento permitido só em RASCUNHO ou EM_MONTAGEM (atual: ${currentStatus.name}).",
            )
        }
        // RouteTransitions.require signals a disallowed transition with IllegalStateException, and
        // its message is passed through to the caller.
        try {
            RouteTransitions.require(currentStatus, RouteStatus.CANCELADA)
        } catch (e: IllegalStateException) {
            return@withLock RouteResult.Rejected(e.message ?: "Transição inválida")
        }

        val now = System.currentTimeMillis()
        // Bumping rowVersion here makes any caller still holding the old version fail the check
        // above on its next cancel.
        val updated = current.copy(
            status = RouteStatus.CANCELADA.name,
            closedAtEpochMs = now,
            closedByUserId = session.userId,
            rowVersion = current.rowVersion + 1,
        )
        routeDao.update(updated)
        appendEventAndSync(
            routeId = routeId,
            eventType = "ROTA_CANCELADA",
            previousStatus = currentStatus.name,
            newStatus = RouteStatus.CANCELADA.name,
            operationId = operationId,
            actorUserId = session.userId,
            deviceId = session.deviceId,
            syncType = "CANCEL_ROUTE",
            now = now,
            payloadJson = buildCancelPayload(updated, previousStatus = currentStatus.name),
        )
        // The count is queried again after the update rather than reused from an earlier read.
        RouteResult.Ok(updated, packageCount = routeDao.countActivePackages(routeId))
    }

    /**
     * Event and sync operation share the caller's operationId, which is what the replay lookups in
     * createRoute and cancelRoute find later.
     */
    private suspend fun appendEventAndSync(
        routeId: String,
        eventType: String,
        previousStatus: String?,
        newStatus: String,
        operationId: String,
        actorUserId: String,
        deviceId: String,
        syncType: String,
        now: Long,
        payloadJson: String,
        metadataJson: String? = null,
    ) {
        routeEventDao.insert(
            RouteEventEntity(
                id = UUID.randomUUID().toString(),
                routeId = routeId,
                eventType = eventType,
                previousStatus = previousStatus,
                newStatus = newStatus,
                actorUserId = actorUserId,
                deviceId = deviceId,
                operationId = operationId,
                createdAtEpochMs = now,
                metadataJson = metadataJson,
            ),
        )
        // The sync row starts PENDING with no attempt time or error.
        syncDao.insert(
            SyncOperationEntity(
                id = UUID.randomUUID().toString(),
                operationId = operationId,
                type = syncType,
                payloadJson = payloadJson,
                syncStatus = "PENDING",
                createdAtEpochMs = now,
                lastAttemptEpochMs = null,
                lastError = null,
            ),
        )
        // With no SyncRepository injected, the operation stays queued in the table and nothing is
        // asked to sync.
        syncRepository?.requestSyncSoon(true)
    }

    private fun buildCreatePayload(route: RouteEntity): String {
        // Backslashes are escaped before quotes; in the reverse order the backslash added for each
        // quote would be doubled, so "Zona "Sul"" would end up as Zona \\"Sul\\" instead of Zona
        // \"Sul\".
        val name = route.name.replace("\\", "\\\\").replace("\"", "\\\"")
        // trimIndent drops the blank first and last lines and the indentation, and the replace
        // removes any newline left, giving a single-line JSON object.
        return """
            {"routeId":"${route.id}","agencyId":"${route.agencyId}","name":"$name","status":"${route.status}","rowVersion":${route.rowVersion},"eventType":"ROTA_CRIADA"}
        """.trimIndent().replace("\n", "")
    }

    /**
     * Unlike the create payload, no field here is escaped before it is put into the JSON.
     */
    private fun buildCancelPayload(route: RouteEntity, previousStatus: String): String =
        """
            {"routeId":"${route.id}","previousStatus":"$previousStatus","status":"${route.status}","rowVersion":${route.rowVersion},"eventType":"ROTA_CANCELADA"}
        """.trimIndent().replace("\n", "")
}
