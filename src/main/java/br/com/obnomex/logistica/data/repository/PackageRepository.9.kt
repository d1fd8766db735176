package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.data.local.dao.PackageDao
import br.com.obnomex.logistica.data.local.dao.PackageEventDao
import br.com.obnomex.logistica.data.local.dao.SessionDao
import br.com.obnomex.logistica.data.local.dao.SyncOperationDao
import br.com.obnomex.logistica.data.local.entity.AppSessionEntity
import br.com.obnomex.logistica.data.local.entity.PackageEventEntity
import br.com.obnomex.logistica.data.local.entity.SyncOperationEntity
import java.util.UUID

class PackageRepository(
    private val packageDao: PackageDao,
    private val eventDao: PackageEventDao,
    private val syncDao: SyncOperationDao,
    private val sessionDao: SessionDao,
    private val syncRepository: SyncRepository? = null,
    private val financeRepository: FinanceRepository? = null
) {

    suspend fun applyLoggedSession(
        userId: String,
        displayName: String,
        role: String,
        deviceId: String,
        agencyId: String,
        agencyNumber: String = ""
    ) {
        // Only digits are stored, so "12-3" is saved as "123".
        val digits = agencyNumber.filter { it.isDigit() }
        sessionDao.upsert(
            AppSessionEntity(
                id = 1,
                userId = userId,
                userDisplayName = displayName,
                role = role,
                deviceId = deviceId,
                agencyId = agencyId,
                agencyNumber = digits
            )
        )
    }

    suspend fun clearLocalSession() {
        sessionDao.clear()
    }

    /**
     * Confirma a entrega dos pacotes que estão sob posse do motorista da sessão:
     * cada um passa para `ENTREGUE`, gera evento e operação de sincronização.
     * Retorna quantos pacotes foram marcados como entregues.
     */
    suspend fun recordDeliveryConference(
        codes: Collection<String>,
        recipientName: String,
        recipientCpf: String,
        latitude: Double? = null,
        longitude: Double? = null,
        locationAccuracyM: Float? = null
    ): Int {
        // Without commercial access nothing is changed and zero is returned, the same result as
        // having no session.
        rejectIfNoCommercialAccess()?.let { return 0 }
        val s = sessionDao.getSession() ?: return 0
        // A session without a user cannot be custodian of any package, so nothing would match.
        if (s.userId.isBlank()) return 0
        val now = System.currentTimeMillis()
        val cleanName = recipientName.trim()
        val cleanCpf = recipientCpf.filter { it.isDigit() }
        val geoFragment = buildGeoJsonFragment(latitude, longitude, locationAccuracyM)
        // The recipient name has double quotes swapped for single quotes so it cannot close the
        // JSON string early; the CPF keeps digits only, so "123.456.789-00" becomes "12345678900".
        val metaJson = "{\"recipientName\":\"${cleanName.replace("\"", "'")}\",\"recipientCpf\":\"$cleanCpf\"$geoFragment}"
        var applied = 0
        // Duplicate codes are collapsed so a package is counted and synced once even if scanned
        // twice.
        codes.distinct().forEach { code ->
            val pkg = packageDao.findByCode(code) ?: return@forEach
            // Already delivered packages are skipped, so repeating the call does not create
            // duplicate events or earnings.
            if (pkg.state == "ENTREGUE") return@forEach
            // Only packages currently held by this session's driver can be delivered; others are
            // left untouched and not counted.
            if (pkg.currentCustodianType != "DRIVER" || pkg.currentCustodianId != s.userId) {
                return@forEach
            }

            // The same operation id links the package event, the sync operation and the earnings
            // record.
            val opId = UUID.randomUUID().toString()
            val previous = pkg.state
            packageDao.update(
                pkg.copy(
                    state = "ENTREGUE",
                    currentCustodianType = "NONE",
                    currentCustodianId = null,
                    rowVersion = pkg.rowVersion + 1,
                    updatedAt = now
                )
            )
            appendEventAndSync(
                packageId = pkg.id,
                packageCode = code,
                eventType = "ENTREGA_CONFIRMADA",
                previousState = previous,
                newState = "ENTREGUE",
                operationId = opId,
                actorUserId = s.userId,
                deviceId = s.deviceId,
                syncType = "DELIVERY_CONFERENCE",
                now = now,
                metadataJson = metaJson,
                payloadExtraJson = metaJson.removePrefix("{").removeSuffix("}") +
                    "," + "\"driverId\":\"${s.userId}\""
            )
            // Earnings are recorded only when a finance repository was supplied; delivery still
            // succeeds without it.
            financeRepository?.recordDeliveryEarnings(
                agencyId = s.agencyId,
                driverUserId = s.userId,
                packageId = pkg.id,
                packageCode = code,
                operationId = opId,
                occurredAtMillis = now
            )
            applied++
        }
        return applied
    }

    private suspend fun appendEventAndSync(
        packageId: String,
        packageCode: String,
        eventType: String,
        previousState: String,
        newState: String,
        operationId: String,
        actorUserId: String,
        deviceId: String,
        syncType: String,
        now: Long,
        metadataJson: String? = null,
        payloadExtraJson: String? = null
    ) {
        eventDao.insert(
            PackageEventEntity(
                id = UUID.randomUUID().toString(),
                packageId = packageId,
                packageCode = packageCode,
                eventType = eventType,
                previousState = previousState,
                newState = newState,
                actorUserId = actorUserId,
                deviceId = deviceId,
                localOperationId = operationId,
                occurredAtMillis = now,
                metadataJson = metadataJson
            )
        )
        // The base payload always ends with "}", so dropLast(1) removes only that brace before the
        // extra fields are appended inside the same object.
        val basePayload = "{\"packageCode\":\"$packageCode\",\"eventType\":\"$eventType\"}"
        // An empty or "{}" extra payload adds nothing, so the base payload is used as is.
        val merged = if (!payloadExtraJson.isNullOrBlank() && payloadExtraJson != "{}") {
            basePayload.dropLast(1) + "," + payloadExtraJson.removePrefix("{").removeSuffix("}") + "}"
        } else {
            basePayload
        }
        syncDao.insert(
            SyncOperationEntity(
                id = UUID.randomUUID().toString(),
                localOperationId = operationId,
                operationType = syncType,
                payloadJson = merged,
                status = "PENDING",
                createdAtMillis = now
            )
        )
        syncRepository?.requestSyncSoon(true)
    }
}
