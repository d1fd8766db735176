package br.com.obnomex.logistica.ui.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import br.com.obnomex.logistica.data.local.entity.AppSessionEntity
import br.com.obnomex.logistica.data.local.entity.PackageEntity
import br.com.obnomex.logistica.data.prefs.SessionPrefs
import br.com.obnomex.logistica.data.repository.FinanceRepository
import br.com.obnomex.logistica.data.repository.PackageRepository
import br.com.obnomex.logistica.data.repository.SyncRepository
import br.com.obnomex.logistica.domain.home.DriverHomeStateLogic
import br.com.obnomex.logistica.domain.home.GerenciaHomeCounts
import br.com.obnomex.logistica.domain.home.GerenciaOfflineAdjustments
import br.com.obnomex.logistica.domain.home.GerenciaOperationCounts
import br.com.obnomex.logistica.util.NetworkUtils
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.*
import retrofit2.HttpException

class HomeViewModel(
    private val repository: PackageRepository,
    private val syncRepository: SyncRepository,
    private val financeRepository: FinanceRepository,
    private val prefs: SessionPrefs,
    private val appContext: Context
) : ViewModel() {

    private val connectivity = MutableStateFlow(NetworkUtils.isOnline(appContext))

    private data class AdminExtras(
        val message: String? = null,
        val isClearing: Boolean = false,
        val isSendingHubAlert: Boolean = false,
        val isLoadingNotifyPreview: Boolean = false,
        val notifyPreviewCount: Int? = null
    )

    private val adminExtras = MutableStateFlow(AdminExtras())
    private val hubAlertState = MutableStateFlow<HubPickupAlertUi?>(null)
    private val serverGerenciaCounts = MutableStateFlow<GerenciaOperationCounts?>(null)
    private var serverCountsDayStartMs: Long = 0L
    /** Até quando o aviso de falha nas contagens da VPS fica suprimido após [clearAdminMessage]. */
    private var suppressHomeCountsWarningUntilMs: Long = 0L

    init {
        viewModelScope.launch {
            // collectLatest cancels the polling loop of the previous session as soon as a new
            // session is emitted, so two loops never run at once for different users.
            prefs.sessionFlow.collectLatest { session ->
                if (session == null || session.isLocalMode) {
                    serverGerenciaCounts.value = null
                    serverCountsDayStartMs = 0L
                    return@collectLatest
                }
                // Sincronização periódica enquanto a sessão não mudar
                while (isActive) {
                    if (session.isGerencia) {
                        refreshGerenciaServerCounts()
                    } else {
                        serverGerenciaCounts.value = null
                    }
                    // Sync errors are swallowed so that one failed sync does not end the loop.
                    // Polling goes on at the next interval.
                    runCatching { syncRepository.syncIfOnline(force = true) }
                    // Gerência polls every 20 s and drivers every 30 s. The delay is read from the
                    // session captured when the loop started.
                    delay(if (session.isGerencia) GERENCIA_HOME_POLL_MS else DRIVER_HOME_SYNC_MS)
                }
            }
        }
        viewModelScope.launch {
            loadHubPickupAlertOnce(notifyIfNew = false)
        }
    }

    val uiState: StateFlow<HomeUiState> = combine(
        connectivity,
        adminExtras,
        hubAlertState,
        prefs.sessionFlow.map { it?.agencyNumber ?: "" },
        repository.observeSession().flatMapLatest { session ->
            if (session == null || session.userId.isBlank()) {
                flowOf(HomeUiState(isLoading = false, errorMessage = "Sessão expirada. Faça login novamente.", session = null))
            } else {
                val isGerencia = session.role.equals("GERENCIA", ignoreCase = true)
                val isDriver = session.role.equals("MOTORISTA", ignoreCase = true)
                // Falls back to the agency number when the agency id is blank. Counts are observed
                // only if one of the two is non-blank.
                val agencyId = session.agencyId.ifBlank { session.agencyNumber }
                val gerenciaCountsFlow = if (isGerencia && agencyId.isNotBlank()) {
                    repository.observeGerenciaOperationCounts(agencyId)
                } else {
                    flowOf(null)
                }
                val offlineAdjustments = if (isGerencia) {
                    repository.observeGerenciaOfflineAdjustments()
                } else {
                    flowOf(GerenciaOfflineAdjustments(false, 0))
                }
                val base = combine(
                    repository.observeDriverPendingCount(session.userId),
                    repository.observeHubPendingDeliveryCount(),
                    repository.observeDriverPackages(session.userId),
                    combine(gerenciaCountsFlow, offlineAdjustments, serverGerenciaCounts) { counts, offline, serverCounts ->
                        Triple(counts, offline, serverCounts)
                    }
                ) { driverCount, hubCount, packages, (counts, offline, serverCounts) ->
                    val merged = if (isGerencia) {
                        // For gerência, the server counts, local counts and offline adjustments
                        // are merged. Other roles pass the local counts through unchanged.
                        GerenciaHomeCounts.mergeOnline(serverCounts, counts, offline)
                    } else {
                        counts
                    }
                    buildState(
                        session = session,
                        driverCount = driverCount,
                        hubCount = hubCount,
                        packages = packages,
                        gerenciaCounts = merged
                    )
                }
                if (isDriver) {
                    combine(
                        base,
                        financeRepository.observeDriverFinance(session.userId),
                        prefs.dismissedPaymentBannersFlow
                    ) { state, finance, dismissed ->
                        val stmt = finance?.statement
                        // The banner is shown only for a statement that exists and is paid.
                        val banner = if (stmt == null || !stmt.isPaid) {
                            null
                        } else {
                            // The key is built from the user and both period dates. Dismissing one
                            // period's banner therefore leaves other periods' banners visible.
                            val bannerKey = SessionPrefs.paymentBannerKey(
                                session.userId,
                                stmt.period.start.toString(),
                                stmt.period.end.toString()
                            )
                            // Dismissed keys are persisted in prefs, so a dismissed banner stays
                            // hidden across restarts.
                            if (bannerKey in dismissed) {
                                null
                            } else {
                                val fmt = DateTimeFormatter.ofPattern("dd/MM", Locale("pt", "BR"))
                                PaymentBannerUi(
                                    bannerKey = bannerKey,
                                    periodLabel = "${stmt.period.start.format(fmt)} – ${stmt.period.end.format(fmt)}",
                                    totalPaidCents = stmt.paidCents
                                )
                            }
                        }
                        state.copy(paymentBanner = banner)
                    }
                } else {
                    base
                }
            }
        }
    ) { online, extras, hubAlert, persistedAgency, state ->
        state.copy(
            isOffline = !online,
            agencyNumber = state.session?.agencyNumber?.takeIf { it.isNotBlank() } ?: persistedAgency,
            adminMessage = extras.message,
            isClearing = extras.isClearing,
            isSendingHubAlert = extras.isSendingHubAlert,
            isLoadingNotifyPreview = extras.isLoadingNotifyPreview,
            notifyPreviewCount = extras.notifyPreviewCount,
            hubAlert = hubAlert
        )
    }.onStart {
        // Shows the loading state until the combined flows produce their first real state.
        emit(HomeUiState(isLoading = true))
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        HomeUiState()
    )

    fun refreshConnectivity() { connectivity.update { NetworkUtils.isOnline(appContext) } }

    fun clearAdminMessage() {
        val hadMessage = adminExtras.value.message
        adminExtras.update { it.copy(message = null) }
        // Only dismissing the VPS counts warning starts the suppression window. Dismissing any
        // other message changes nothing.
        if (hadMessage?.contains("contagens da VPS", ignoreCase = true) == true) {
            // Five minutes, which is 300,000 ms.
            suppressHomeCountsWarningUntilMs = System.currentTimeMillis() + 5 * 60_000L
        }
    }

    fun syncGerenciaHome() {
        viewModelScope.launch {
            refreshGerenciaServerCounts()
            runCatching { syncRepository.syncIfOnline(force = true) }
        }
    }

    private fun invalidateServerCountsIfNewDay() {
        val today = GerenciaHomeCounts.startOfTodayEpochMs()
        // A zero start-of-day means nothing is cached, so nothing is dropped. Counts fetched on a
        // past day are discarded so that yesterday's numbers never merge into today's view.
        if (serverCountsDayStartMs != 0L && serverCountsDayStartMs != today) {
            serverGerenciaCounts.value = null
            serverCountsDayStartMs = 0L
        }
    }

    private suspend fun refreshGerenciaServerCounts() {
        invalidateServerCountsIfNewDay()
        if (!NetworkUtils.isOnline(appContext)) return
        try {
            val fetched = syncRepository.fetchGerenciaHomeCounts() ?: return
            serverGerenciaCounts.value = fetched
            // Records the day these counts belong to, which invalidateServerCountsIfNewDay
            // compares against.
            serverCountsDayStartMs = GerenciaHomeCounts.startOfTodayEpochMs()
            // A successful fetch ends any suppression window. The next failure after a later
            // success is then reported again.
            suppressHomeCountsWarningUntilMs = 0L
            // Clears only a stale counts warning. Any other admin message is left alone.
            if (adminExtras.value.message?.contains("contagens da VPS", ignoreCase = true) == true) {
                adminExtras.update { it.copy(message = null) }
            }
        } catch (e: Exception) {
            // Cached server counts from an earlier success stay on screen and no warning is shown.
            // Only a first failure with nothing cached reaches the user.
            if (serverGerenciaCounts.value != null) return
            // After the user has dismissed a counts warning, a failure inside the five-minute
            // window from clearAdminMessage raises no new message.
            if (System.currentTimeMillis() < suppressHomeCountsWarningUntilMs) return
            val detail = when (e) {
                is HttpException -> "HTTP ${e.code()}"
                else -> e.javaClass.simpleName
            }
            // An admin message that is already showing is never overwritten. A pending "sending"
            // or error text stays in place until it is cleared.
            adminExtras.update { extras ->
                if (extras.message != null) extras
                else extras.copy(message = "Não consegui ler as contagens da VPS ($detail).")
            }
        }
    }

    fun prepareNotifyDriversDialog() {
        viewModelScope.launch {
            adminExtras.update {
                it.copy(
                    message = null,
                    isSendingHubAlert = false,
                    isLoadingNotifyPreview = true,
                    notifyPreviewCount = null
                )
            }
            // A failure to get the local custody count is treated as null, and the count already
            // shown on the home screen is used instead. If both are null, no preview count is
            // shown.
            val localCount = runCatching { syncRepository.localAgencyCustodyCount() }.getOrNull()
            // Reads the current snapshot without collecting. It stays at the initial state while
            // uiState has no subscriber.
            val fallbackCount = uiState.value.gerenciaCounts?.atAgency
            val shown = localCount ?: fallbackCount
            adminExtras.update {
                it.copy(isLoadingNotifyPreview = false, notifyPreviewCount = shown)
            }
        }
    }

    fun loadNotifyPreviewCount() = prepareNotifyDriversDialog()

    fun clearNotifyPreview() {
        adminExtras.update {
            it.copy(isSendingHubAlert = false, isLoadingNotifyPreview = false, notifyPreviewCount = null)
        }
    }

    fun notifyDriversHubPickup(packageCountOverride: Int? = null) {
        viewModelScope.launch {
            adminExtras.update { it.copy(message = "Enviando aviso aos motoristas…", isSendingHubAlert = true) }
            try {
                val result = syncRepository.createHubPickupAlert(packageCountOverride)
                val pushInfo = when {
                    result.pushSent > 0 -> " Push enviado para ${result.pushSent} aparelho(s)."
                    !result.fcmConfigured -> " FCM NAO configurado na VPS."
                    result.motoristaTokens == 0 && result.agencyTokens > 0 ->
                        " Ha ${result.agencyTokens} token(s) na agencia, mas nenhum de MOTORISTA (login do entregador com app novo)."
                    result.motoristaTokens == 0 ->
                        " Nenhum token FCM de motorista. Entregador: app 0.1.46+, login com internet, aceitar notificacao."
                    else -> " Push falhou (${result.pushError ?: "?"}). Veja journalctl -u logistica-api."
                }
                adminExtras.update {
                    it.copy(
                        message = "Motoristas avisados: ${result.packageCount} pacote(s) na agência.$pushInfo",
                        isSendingHubAlert = false
                    )
                }
            } catch (e: Exception) {
                val friendly = when {
                    e is HttpException && e.code() == 404 ->
                        "Servidor desatualizado (HTTP 404). A rota /api/hub/pickup-alert ainda não está no ar — publique a API mais recente."
                    else -> e.message ?: "Falha ao chamar motoristas"
                }
                adminExtras.update {
                    it.copy(message = friendly, isSendingHubAlert = false)
                }
            }
        }
    }

    fun refreshHubPickupAlert() {
        viewModelScope.launch { loadHubPickupAlertOnce(notifyIfNew = false) }
    }

    fun dismissHubPickupAlert() {
        viewModelScope.launch {
            // Only an active alert with a non-blank id is acknowledged.
            val current = hubAlertState.value ?: return@launch
            if (!current.active || current.alertId.isBlank()) return@launch
            try {
                syncRepository.ackHubPickupAlert(current.alertId)
                // Local state and the notification are cleared only after the server ack succeeds.
                // On failure the alert stays and an error message is set.
                hubAlertState.value = null
                HubPickupAlertNotifier.clear(appContext)
            } catch (e: Exception) {
                adminExtras.update { it.copy(message = e.message ?: "Não foi possível confirmar o aviso") }
            }
        }
    }

    fun dismissPaymentBanner(bannerKey: String) {
        viewModelScope.launch {
            prefs.dismissPaymentBanner(bannerKey)
        }
    }

    private suspend fun loadHubPickupAlertOnce(notifyIfNew: Boolean) {
        // With no stored session, the current alert state is left unchanged.
        val session = prefs.sessionFlow.first() ?: return
        if (!session.role.equals("MOTORISTA", ignoreCase = true)) {
            hubAlertState.value = null
            return
        }
        val remote = syncRepository.fetchHubPickupAlert()
        // An alert counts only when it is active and has a non-blank id. Anything else clears the
        // alert.
        if (remote != null && remote.active && remote.alertId.isNotBlank()) {
            hubAlertState.value = HubPickupAlertUi(
                alertId = remote.alertId,
                packageCount = remote.packageCount,
                active = true
            )
            // Every current call passes false, so this path only updates state and never posts a
            // notification.
            if (notifyIfNew) {
                HubPickupAlertNotifier.show(appContext, remote.packageCount, remote.alertId)
            }
        } else {
            // The notification is cleared only when one may be showing: either the alert was
            // active or the notifier reports it pending.
            if (hubAlertState.value?.active == true || HubPickupAlertNotifier.isPending(appContext)) {
                HubPickupAlertNotifier.clear(appContext)
            }
            hubAlertState.value = null
        }
    }

    private fun buildState(
        session: AppSessionEntity,
        driverCount: Int,
        hubCount: Int,
        packages: List<PackageEntity>,
        gerenciaCounts: GerenciaOperationCounts?
    ): HomeUiState {
        // Uses the updatedAtEpochMs of the driver's packages to derive the "assumed today" label.
        val earliestMs = DriverHomeStateLogic.earliestAssumptionEpochMs(packages.map { it.updatedAtEpochMs })
        return HomeUiState(
            isLoading = false,
            session = session,
            agencyNumber = session.agencyNumber,
            driverCount = driverCount,
            hubCount = hubCount,
            packages = packages,
            firstName = DriverHomeStateLogic.firstName(session.displayName),
            custodyTitle = DriverHomeStateLogic.custodyTitle(driverCount),
            assumedTodayLabel = DriverHomeStateLogic.assumedTodayLabel(earliestMs),
            hasCustody = DriverHomeStateLogic.hasCustody(driverCount),
            gerenciaCounts = gerenciaCounts
        )
    }

    companion object {
        private const val DRIVER_HOME_SYNC_MS = 30_000L
        private const val GERENCIA_HOME_POLL_MS = 20_000L
    }

    class Factory(
        private val repository: PackageRepository,
        private val syncRepository: SyncRepository,
        private val financeRepository: FinanceRepository,
        private val prefs: SessionPrefs,
        private val appContext: Context
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = HomeViewModel(repository, syncRepository, financeRepository, prefs, appContext) as T
    }
}
