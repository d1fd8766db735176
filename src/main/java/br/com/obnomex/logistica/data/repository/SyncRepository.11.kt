package br.com.obnomex.logistica.data.repository

import android.content.Context
import br.com.obnomex.logistica.data.local.dao.LocalUserDao
import br.com.obnomex.logistica.data.local.dao.SyncOperationDao
import br.com.obnomex.logistica.data.local.entity.LocalUserEntity
import br.com.obnomex.logistica.data.prefs.SessionPrefs
import br.com.obnomex.logistica.data.remote.ApiClientFactory
import br.com.obnomex.logistica.data.remote.ClearInventoryResponseDto
import br.com.obnomex.logistica.data.remote.DriverDto
import br.com.obnomex.logistica.data.remote.FcmTokenRegisterRequestDto
import br.com.obnomex.logistica.data.remote.PackageDto
import br.com.obnomex.logistica.util.NetworkUtils
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import kotlinx.coroutines.flow.first

class SyncRepository(
    private val context: Context,
    private val syncDao: SyncOperationDao,
    private val localUserDao: LocalUserDao,
    private val prefs: SessionPrefs,
) {
    companion object

    private suspend fun cacheCustodianDisplayName(dto: PackageDto) {
        if (dto.currentCustodianType != "DRIVER") return
        val id = dto.currentCustodianId ?: return
        val name = dto.currentCustodianDisplayName?.trim().orEmpty()
        if (name.isEmpty()) return
        val agencyId = prefs.sessionFlow.first()?.agencyId ?: return
        val existing = localUserDao.findById(id)
        localUserDao.upsert(
            LocalUserEntity(
                id = id,
                login = existing?.login ?: id.take(8),
                displayName = name,
                role = "MOTORISTA",
                passwordHash = existing?.passwordHash ?: "",
                agencyId = agencyId,
                active = existing?.active ?: true,
                createdAtEpochMs = existing?.createdAtEpochMs ?: System.currentTimeMillis(),
                pixKey = existing?.pixKey ?: "",
            ),
        )
    }

    private suspend fun cacheDriverFromServer(dto: DriverDto, agencyId: String) {
        val existing = localUserDao.findById(dto.id)
        localUserDao.upsert(
            LocalUserEntity(
                id = dto.id,
                login = dto.login,
                displayName = dto.displayName,
                role = "MOTORISTA",
                passwordHash = existing?.passwordHash ?: "",
                agencyId = agencyId,
                active = dto.active,
                createdAtEpochMs = parseUtcEpochMs(dto.createdAtUtc),
                pixKey = dto.pixKey,
            ),
        )
    }

    private fun parseUtcEpochMs(raw: String?): Long {
        if (raw.isNullOrBlank()) return 0L
        // Fallback order: strict ISO instant first. Then the same text with Z appended when it
        // carries no Z, '+' or trailing -hh:mm offset. Last, a local date-time read as UTC. Blank
        // or unparseable input yields 0.
        return runCatching { Instant.parse(raw.trim()).toEpochMilli() }
            .getOrElse {
                runCatching {
                    val normalized = raw.trim()
                    val str = when {
                        normalized.endsWith("Z", ignoreCase = true) -> normalized
                        normalized.contains('+') -> normalized
                        // Matches a trailing negative offset such as -03:00. A plain check for '-'
                        // would also hit the date separators, so the code tests the end of the
                        // string instead.
                        normalized.matches(Regex(""".*-\d{2}:\d{2}$""")) -> normalized
                        else -> "${normalized}Z"
                    }
                    Instant.parse(str).toEpochMilli()
                }.getOrElse {
                    runCatching {
                        LocalDateTime.parse(raw.trim())
                            .toInstant(ZoneOffset.UTC)
                            .toEpochMilli()
                    }.getOrElse { 0L }
                }
            }
    }

    private suspend fun requeueDeliverySyncIfServerReady(apiBaseUrl: String, bearer: String?) {
        // Any failure, including the DAO resets, is swallowed, so callers never see an exception
        // from here.
        runCatching {
            syncDao.resetStuckSyncingToPending()
            syncDao.requeueFailedDeliveryConference()
            ApiClientFactory.create(apiBaseUrl).appVersion()
        }
    }

    private fun Throwable.readableMessage(): String {
        // The message is cut to 120 characters. Any message containing "404" is replaced by the
        // outdated-server text.
        val raw = message?.take(120) ?: "erro desconhecido"
        return when {
            raw.contains("404", ignoreCase = true) ->
                "servidor desatualizado (HTTP 404)"
            else -> raw
        }
    }

    suspend fun clearAgencyInventoryForTests(): ClearInventoryResponseDto {
        val session = prefs.sessionFlow.first() ?: error("Sessão ausente")
        require(session.isGerencia) { "Somente a gerência pode limpar o estoque." }
        // In local mode only local data is cleared, and every count in the result is zero.
        if (session.isLocalMode) {
            clearLocalInventory(session.agencyId)
            return ClearInventoryResponseDto(0, 0, 0, 0, 0)
        }
        check(NetworkUtils.isOnline(context)) {
            "Conecte à internet para limpar o estoque no servidor."
        }
        val result = ApiClientFactory.create(session.apiBaseUrl)
            .clearAgencyInventory(session.bearer)
        // The local inventory is cleared only after the server call returns. If that call throws,
        // local data stays as it was.
        clearLocalInventory(session.agencyId)
        return result
    }

    suspend fun registerFcmToken(token: String) {
        val session = prefs.sessionFlow.first() ?: return
        if (session.isLocalMode || !NetworkUtils.isOnline(context)) return
        // Tokens shorter than 20 characters are dropped without a request.
        if (token.length < 20) return
        ApiClientFactory.create(session.apiBaseUrl).registerFcmToken(
            session.bearer,
            FcmTokenRegisterRequestDto(token),
        )
    }

}
