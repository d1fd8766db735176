package br.com.obnomex.logistica.data.repository

import android.content.Context
import br.com.obnomex.logistica.data.local.dao.LedgerDao
import br.com.obnomex.logistica.data.local.dao.PackageDao
import br.com.obnomex.logistica.data.local.dao.PackageEventDao
import br.com.obnomex.logistica.data.local.dao.PnrCaseDao
import br.com.obnomex.logistica.data.local.dao.SyncOperationDao
import br.com.obnomex.logistica.data.prefs.SessionPrefs
import br.com.obnomex.logistica.data.remote.ApiClientFactory
import br.com.obnomex.logistica.data.remote.HubPickupAlertAckRequestDto
import br.com.obnomex.logistica.data.remote.HubPickupAlertCreateRequestDto
import br.com.obnomex.logistica.data.remote.HubPickupAlertDto
import br.com.obnomex.logistica.domain.home.GerenciaOperationCounts
import br.com.obnomex.logistica.util.NetworkUtils
import kotlinx.coroutines.flow.first
import retrofit2.HttpException

class SyncRepository(
    private val context: Context,
    private val syncDao: SyncOperationDao,
    private val packageDao: PackageDao,
    private val packageEventDao: PackageEventDao,
    private val ledgerDao: LedgerDao,
    private val pnrCaseDao: PnrCaseDao,
    private val prefs: SessionPrefs,
) {

    /** Contagem local de pacotes sob custódia da agência. */
    suspend fun localAgencyCustodyCount(): Int =
        packageDao.observeAgencyCustodyCount().first()

    /**
     * The count is always local even though it names the Hub; only management sessions may call
     * it.
     */
    suspend fun fetchHubPickupCount(): Int {
        val session = prefs.sessionFlow.first() ?: error("Sessão ausente")
        require(session.isGerencia()) { "Somente a gerência consulta pacotes no Hub." }
        return localAgencyCustodyCount()
    }

    suspend fun createHubPickupAlert(packageCountOverride: Int? = null): HubPickupAlertDto {
        val session = prefs.sessionFlow.first() ?: error("Sessão ausente")
        require(session.isGerencia()) { "Somente a gerência pode avisar os motoristas." }
        check(!session.isLocalMode()) { "Aviso do Hub exige conexão com o servidor." }
        check(NetworkUtils.isOnline(context)) { "Conecte à internet para avisar os motoristas." }
        // A null or negative override falls back to the local custody count, so -1 behaves like no
        // override, while 0 is sent as is.
        val count = packageCountOverride?.takeIf { it >= 0 }?.let { it }
            ?: localAgencyCustodyCount()
        return try {
            ApiClientFactory.create(session.apiBaseUrl).createHubPickupAlert(
                session.bearer,
                HubPickupAlertCreateRequestDto(packageCount = count),
            )
        } catch (e: HttpException) {
            // Only 404 becomes a readable message; any other HTTP error is rethrown unchanged.
            if (e.code() == 404) {
                error(
                    "Servidor desatualizado (HTTP 404). " +
                        "Publique a API com suporte a /api/hub/pickup-alert.",
                )
            }
            throw e
        }
    }

    suspend fun fetchHubPickupAlert(): HubPickupAlertDto? {
        // With no session, local mode or no network this returns null instead of throwing.
        val session = prefs.sessionFlow.first() ?: return null
        if (session.isLocalMode() || !NetworkUtils.isOnline(context)) return null
        // Any failure becomes null, so callers cannot tell "no alert" from a failed request.
        return runCatching {
            ApiClientFactory.create(session.apiBaseUrl).getHubPickupAlert(session.bearer)
        }.getOrNull()
    }

    suspend fun fetchGerenciaHomeCounts(): GerenciaOperationCounts? {
        val session = prefs.sessionFlow.first() ?: return null
        if (!session.isGerencia() || session.isLocalMode() || !NetworkUtils.isOnline(context)) {
            return null
        }
        // Unlike fetchHubPickupAlert, request errors here propagate to the caller.
        val dto = ApiClientFactory.create(session.apiBaseUrl).hubHomeCounts(session.bearer)
        return GerenciaOperationCounts(
            atAgency = dto.atAgency,
            withDrivers = dto.withDrivers,
            deliveredToday = dto.deliveredToday,
            pending = dto.pending,
        )
    }

    suspend fun ackHubPickupAlert(alertId: String) {
        val session = prefs.sessionFlow.first() ?: error("Sessão ausente")
        // In local mode the acknowledgement is silently skipped and the offline check never runs.
        if (session.isLocalMode()) return
        check(NetworkUtils.isOnline(context)) { "Conecte à internet para confirmar o aviso." }
        ApiClientFactory.create(session.apiBaseUrl).ackHubPickupAlert(
            session.bearer,
            HubPickupAlertAckRequestDto(alertId),
        )
    }

    /**
     * Packages, events and sync operations are wiped for every agency; ledger and PNR cases only
     * for agencyId.
     */
    private suspend fun clearLocalInventory(agencyId: String) {
        packageDao.deleteAll()
        packageEventDao.deleteAll()
        ledgerDao.deleteByAgency(agencyId)
        pnrCaseDao.deleteByAgency(agencyId)
        syncDao.deleteAll()
    }

    companion object {
    }
}
