package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.data.local.dao.PackageDao
import br.com.obnomex.logistica.data.local.dao.SessionDao
import java.util.Locale
import java.util.UUID

class PackageRepository(
    private val packageDao: PackageDao,
    private val sessionDao: SessionDao,
    private val financeRepository: FinanceRepository?
) {

    /**
     * Monta o fragmento de geolocalização do payload (incluso somente quando a coordenada é válida).
     */
    private fun buildGeoJsonFragment(latitude: Double?, longitude: Double?, accuracyM: Float?): String {
        // An empty string leaves the payload with no location fields.
        if (latitude == null || longitude == null) return ""
        if (latitude.isNaN() || latitude.isInfinite() || longitude.isNaN() || longitude.isInfinite()) return ""
        // Accuracy is dropped unless it is finite and positive, but the coordinates are still
        // sent.
        val acc = accuracyM?.takeIf { !it.isNaN() && !it.isInfinite() && it > 0f }
        // Locale.US keeps the decimal point a dot, because a comma in some locales would break the
        // JSON; seven decimals keep about one centimetre of precision.
        val latStr = String.format(Locale.US, "%.7f", latitude)
        val lonStr = String.format(Locale.US, "%.7f", longitude)
        return buildString {
            append(",\"latitude\":").append(latStr)
            append(",\"longitude\":").append(lonStr)
            if (acc != null) {
                val accStr = String.format(Locale.US, "%.1f", acc)
                append(",\"locationAccuracyM\":").append(accStr)
            }
        }
    }

    suspend fun hubRecordDeliveryConference(
        codes: Collection<String>,
        recipientName: String,
        recipientCpf: String,
        reason: String = ""
    ): Int {
        // Every rejection returns 0, the same as when no package was delivered.
        rejectIfNoCommercialAccess()?.let { return 0 }
        val session = sessionDao.getSession() ?: return 0
        if (session.userId.isBlank()) return 0
        if (session.role.uppercase() !in setOf("GERENCIA", "OPERADOR_AGENCIA", "ADMIN")) return 0
        val now = System.currentTimeMillis()
        val name = recipientName.trim()
        val cpf = recipientCpf.filter { it.isDigit() }
        val reasonSafe = reason.trim().replace("\"", "'")
        var delivered = 0
        // Duplicate codes are handled once, and codes that are unknown or already ENTREGUE are
        // skipped, so the return value counts only packages that actually changed state.
        codes.distinct().forEach { rawCode ->
            val code = rawCode
            val pkg = packageDao.findByCode(code) ?: return@forEach
            if (pkg.state == "ENTREGUE") return@forEach
            val operationId = UUID.randomUUID().toString()
            val previousState = pkg.state
            // Read before the update, because the update clears the custodian and the driver would
            // otherwise be lost for the event and the earnings.
            val driverId = if (pkg.currentCustodianType == "DRIVER") pkg.currentCustodianId else null
            packageDao.update(
                pkg.copy(
                    state = "ENTREGUE",
                    currentCustodianType = "NONE",
                    currentCustodianId = null,
                    rowVersion = pkg.rowVersion + 1,
                    updatedAt = now
                )
            )
            // Double quotes in the recipient name and reason become single quotes so they cannot
            // end a JSON string early; the CPF keeps digits only, so it needs no escaping.
            val payload = """{"recipientName":"${name.replace("\"", "'")}","recipientCpf":"$cpf","reason":"$reasonSafe","source":"HUB_MANUAL"}"""
            // Takes the payload's fields without the braces and adds driverId, which is an empty
            // string when the package was not held by a driver.
            val extra = payload.removePrefix("{").removeSuffix("}") +
                ""","driverId":"${driverId.orEmpty()}""""
            appendEventAndSync(
                packageId = pkg.id,
                packageCode = code,
                eventType = "BAIXA_HUB_ENTREGUE",
                previousState = previousState,
                newState = "ENTREGUE",
                operationId = operationId,
                actorUserId = session.userId,
                deviceId = session.deviceId,
                syncType = "DELIVERY_CONFERENCE",
                now = now,
                metadataJson = payload,
                payloadExtraJson = extra
            )
            if (!driverId.isNullOrBlank()) {
                financeRepository?.recordDeliveryEarnings(
                    agencyId = session.agencyId,
                    driverUserId = driverId,
                    packageId = pkg.id,
                    packageCode = code,
                    operationId = operationId,
                    now = now
                )
            }
            delivered++
        }
        return delivered
    }
}
