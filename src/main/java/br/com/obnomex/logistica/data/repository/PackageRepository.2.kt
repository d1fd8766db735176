package br.com.obnomex.logistica.data.repository

import android.database.sqlite.SQLiteConstraintException
import br.com.obnomex.logistica.data.local.dao.PackageDao
import br.com.obnomex.logistica.data.local.dao.PackageEventDao
import br.com.obnomex.logistica.data.local.dao.SessionDao
import br.com.obnomex.logistica.data.local.entity.PackageEntity
import br.com.obnomex.logistica.domain.custody.PackageState
import br.com.obnomex.logistica.domain.packageid.PackageCode
import java.util.UUID
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PackageRepository(
    private val packageDao: PackageDao,
    private val eventDao: PackageEventDao,
    private val sessionDao: SessionDao,
    private val receiveMutex: Mutex,
) {
    suspend fun receiveAtAgency(code: PackageCode, operationId: String, scanSource: String): ScanApplyResult {
        // The access check runs before the lock, so a rejected caller never waits on it.
        rejectIfNoCommercialAccess()?.let { return it }
        // Every receive runs one at a time under receiveMutex, so the lookup by code and the
        // insert below don't interleave with another receive going through this lock.
        return receiveMutex.withLock {
            val session = sessionDao.getSession() ?: return ScanApplyResult.Rejected("Sessão local ausente")
            if (session.userId.isBlank()) {
                return ScanApplyResult.Rejected("Faça login antes de operar.")
            }
            // Roles are compared in upper case, so the stored role's case doesn't matter.
            val role = session.role.uppercase()
            if (role != "GERENCIA" && role != "OPERADOR_AGENCIA" && role != "ADMIN") {
                return ScanApplyResult.Rejected("Somente a gerência pode receber pacotes na agência.")
            }
            // A repeated operationId is answered from the stored package without writing anything.
            if (eventDao.findByOperationId(operationId) != null) {
                val current = packageDao.findByCode(code.value)
                return if (current != null) {
                    // If the operation was already recorded but no package has this code, the
                    // request is rejected instead of creating one.
                    ScanApplyResult.AlreadyExists(code, PackageState.valueOf(current.state), "Pacote já bipado.")
                } else {
                    ScanApplyResult.Rejected("Operação órfã — contate suporte")
                }
            }
            val existing = packageDao.findByCode(code.value)
            if (existing != null) {
                if (existing.state == "ENTREGUE") {
                    // A delivered package is reopened through its own path and is never reported
                    // as a duplicate.
                    return reopenDeliveredAtAgency(existing, code, operationId, session, scanSource)
                }
                // A package excluded from the agency is received again under its existing id.
                if (existing.state == "EXCLUIDO_DA_AGENCIA") {
                    val now = System.currentTimeMillis()
                    val previous = existing.state
                    // rowVersion is raised by one on every update, and the package moves to the
                    // agency of the current session.
                    packageDao.update(existing.copy(state = "RECEBIDO_NA_AGENCIA", currentCustodianType = "AGENCY", agencyId = session.agencyId, rowVersion = existing.rowVersion + 1, updatedAt = now))
                    // The payload marks this as a reentry so it can be told apart from a first
                    // receive.
                    appendEventAndSync(existing.id, code.value, "RECEBIDO_NA_AGENCIA", previous, "RECEBIDO_NA_AGENCIA", operationId, session.userId, session.deviceId, "RECEIVE_AT_AGENCY", now, "{\"scanSource\":\"$scanSource\",\"reentry\":true}")
                    return ScanApplyResult.Created(code, "Pacote recebido na agência.")
                }
                // A package held by a driver is handled as a return to the agency.
                if (existing.currentCustodianType == "DRIVER") {
                    return returnToAgency(code, operationId)
                }
                // valueOf throws if the stored state is not a PackageState name.
                val state = PackageState.valueOf(existing.state)
                return ScanApplyResult.AlreadyExists(code, state, "Pacote já bipado.")
            }
            val now = System.currentTimeMillis()
            val id = UUID.randomUUID().toString()
            val pkg = PackageEntity(
                id = id,
                barcodeValue = code.value,
                state = "RECEBIDO_NA_AGENCIA",
                currentCustodianType = "AGENCY",
                agencyId = session.agencyId,
                rowVersion = 1,
                createdAt = now,
                updatedAt = now,
            )
            try {
                packageDao.insert(pkg)
            } catch (_: SQLiteConstraintException) {
                // Another receive inserted the same code first.
                val current = packageDao.findByCode(code.value)
                // If the row still can't be read after the constraint failure, RECEBIDO_NA_AGENCIA
                // is reported as the state.
                val state = current?.state?.let { PackageState.valueOf(it) } ?: PackageState.RECEBIDO_NA_AGENCIA
                return ScanApplyResult.AlreadyExists(code, state, "Pacote já bipado.")
            }
            // The event is written only after the insert succeeds, so a lost insert race leaves no
            // event behind. A null previous state marks this as the package's creation.
            appendEventAndSync(id, code.value, "RECEBIDO_NA_AGENCIA", null, "RECEBIDO_NA_AGENCIA", operationId, session.userId, session.deviceId, "RECEIVE_AT_AGENCY", now, "{\"scanSource\":\"$scanSource\"}")
            return ScanApplyResult.Created(code, "Pacote recebido na agência.")
        }
    }

}
