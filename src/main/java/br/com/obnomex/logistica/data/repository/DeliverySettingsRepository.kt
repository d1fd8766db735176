package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.data.prefs.SessionPrefs
import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.data.remote.ApiClientFactory
import br.com.obnomex.logistica.data.remote.DeliverySettingsDto
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * Configurações de entrega da agência (CPF no comprovante, seleção de pacotes): lidas do
 * servidor e guardadas por agência no aparelho, para valerem offline.
 */
class DeliverySettingsRepository(
    private val sessionPrefs: SessionPrefs,
) {
    /** Configurações da agência da sessão; sem cache, os padrões. */
    fun getSettingsFlow(): Flow<SessionPrefs.DeliverySettings> =
        sessionPrefs.sessionFlow.flatMapLatest { session ->
            val agencyId = session?.agencyId.orEmpty()
            // A session without an agency has no cache key, so the defaults are emitted.
            if (agencyId.isBlank()) flowOf(SessionPrefs.DeliverySettings())
            else sessionPrefs.deliverySettingsFlow(agencyId).map { it ?: SessionPrefs.DeliverySettings() }
        }

    /** Atualiza o cache a partir do servidor; falhas mantêm o cache. */
    suspend fun refresh() {
        // Any failure is swallowed, including a missing session, and the cached settings stay as
        // they were.
        runCatching { fetchForGerencia() }
    }

    /** Lê do servidor e guarda no cache; no modo local, devolve o que está no aparelho. */
    suspend fun fetchForGerencia(): SessionPrefs.DeliverySettings {
        val session = requireSession()
        // Local mode never calls the server; it returns the cache, or the defaults when nothing is
        // cached.
        if (session.isLocalMode) return cached(session)
        val dto = ApiClientFactory.create(session.apiBaseUrl).deliverySettings(session.bearer)
        return store(session, dto)
    }

    /** Grava no servidor e devolve o que ele guardou; no modo local, só no aparelho. */
    suspend fun save(settings: SessionPrefs.DeliverySettings): SessionPrefs.DeliverySettings {
        val session = requireSession()
        if (session.isLocalMode) {
            // Local mode writes only the device cache and returns the requested values unchanged.
            sessionPrefs.saveDeliverySettings(session.agencyId, settings)
            return settings
        }
        val dto = ApiClientFactory.create(session.apiBaseUrl).updateDeliverySettings(
            session.bearer,
            DeliverySettingsDto(
                requireRecipientCpf = settings.requireRecipientCpf,
                allowPackageSelection = settings.allowPackageSelection,
            ),
        )
        // The cache is set from the server's reply rather than from the request, so it holds what
        // the server stored.
        return store(session, dto)
    }

    /**
     * A stored session with a blank userId counts as logged out.
     */
    private suspend fun requireSession(): StoredSession =
        sessionPrefs.sessionFlow.first()?.takeIf { it.userId.isNotBlank() }
            ?: error("Faça login antes de operar.")

    private suspend fun cached(session: StoredSession): SessionPrefs.DeliverySettings =
        sessionPrefs.deliverySettingsFlow(session.agencyId).first() ?: SessionPrefs.DeliverySettings()

    private suspend fun store(session: StoredSession, dto: DeliverySettingsDto): SessionPrefs.DeliverySettings {
        val settings = SessionPrefs.DeliverySettings(
            requireRecipientCpf = dto.requireRecipientCpf,
            allowPackageSelection = dto.allowPackageSelection,
        )
        sessionPrefs.saveDeliverySettings(session.agencyId, settings)
        return settings
    }
}
