/*
 * Builds the app's database, preference and repository objects once at process start and exposes
 * them as read-only properties for the rest of the app. onCreate wires them in dependency order
 * and then starts background sync. That sync work has four parts: periodic scheduling, a network
 * callback, a watcher on the unsynced-operation count, and a session watcher that runs setup for
 * remote sessions. All background coroutines share one IO scope with a SupervisorJob, so one
 * failing child does not cancel the others.
 */
package br.com.obnomex.logistica

import android.app.Application
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.work.Configuration
import br.com.obnomex.logistica.billing.CommercialAccessGate
import br.com.obnomex.logistica.data.local.LogisticaDatabase
import br.com.obnomex.logistica.data.prefs.ReceiveSessionPrefs
import br.com.obnomex.logistica.data.prefs.SessionPrefs
import br.com.obnomex.logistica.data.repository.AuthRepository
import br.com.obnomex.logistica.data.repository.BillingRepository
import br.com.obnomex.logistica.data.repository.DeliverySettingsRepository
import br.com.obnomex.logistica.data.repository.FinanceRepository
import br.com.obnomex.logistica.data.repository.PackageRepository
import br.com.obnomex.logistica.data.repository.PlannedRouteRepository
import br.com.obnomex.logistica.data.repository.RouteRepository
import br.com.obnomex.logistica.data.repository.SyncRepository
import br.com.obnomex.logistica.push.FcmTokenRegistrar
import br.com.obnomex.logistica.push.HubPickupScheduler
import br.com.obnomex.logistica.sync.PendingSyncService
import br.com.obnomex.logistica.sync.SyncScheduler
import br.com.obnomex.logistica.ui.home.HubPickupAlertNotifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class LogisticaApp : Application(), Configuration.Provider {

    /** WorkManager starts on demand from here where no startup provider runs it (Robolectric). */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    /**
     * Every lateinit property is assigned only in onCreate, so reading one earlier throws
     * UninitializedPropertyAccessException; the private setter keeps other code from replacing it.
     */
    lateinit var database: LogisticaDatabase
        private set

    lateinit var sessionPrefs: SessionPrefs
        private set

    lateinit var authRepository: AuthRepository
        private set

    lateinit var syncRepository: SyncRepository
        private set

    lateinit var packageRepository: PackageRepository
        private set

    lateinit var routeRepository: RouteRepository
        private set

    lateinit var plannedRouteRepository: PlannedRouteRepository
        private set

    lateinit var financeRepository: FinanceRepository
        private set

    lateinit var receiveSessionPrefs: ReceiveSessionPrefs
        private set

    lateinit var billingRepository: BillingRepository
        private set

    lateinit var deliverySettingsRepository: DeliverySettingsRepository
        private set

    /**
     * Never cancelled, so it lives as long as the process. The SupervisorJob keeps a crash in one
     * collector from stopping the other watchers launched here.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        database = LogisticaDatabase.get(this)
        sessionPrefs = SessionPrefs(this)
        receiveSessionPrefs = ReceiveSessionPrefs(this)
        billingRepository = BillingRepository(sessionPrefs, applicationContext)
        // Kept local because only PackageRepository receives it.
        val commercialAccessGate =
            CommercialAccessGate(billingRepository, sessionPrefs, applicationContext)
        deliverySettingsRepository = DeliverySettingsRepository(sessionPrefs)
        // Order matters: sessionPrefs and database must exist before any repository, and
        // syncRepository and financeRepository must be built before packageRepository and
        // routeRepository, which take them as arguments.
        authRepository = AuthRepository(
            sessionPrefs,
            database.localUserDao(),
            database.ledgerDao(),
            database.pnrCaseDao(),
        )
        syncRepository = SyncRepository(
            applicationContext,
            database.syncOperationDao(),
            database.packageDao(),
            database.packageEventDao(),
            database.ledgerDao(),
            database.payConfigDao(),
            database.pnrCaseDao(),
            database.localUserDao(),
            sessionPrefs,
        )
        financeRepository = FinanceRepository(
            database.payConfigDao(),
            database.ledgerDao(),
            database.pnrCaseDao(),
            database.localUserDao(),
            database.packageDao(),
            database.packageEventDao(),
            sessionPrefs,
        )
        packageRepository = PackageRepository(
            database.packageDao(),
            database.packageEventDao(),
            database.syncOperationDao(),
            database.sessionDao(),
            syncRepository,
            database.localUserDao(),
            financeRepository,
            database.pnrCaseDao(),
            commercialAccessGate,
            receiveSessionPrefs,
        )
        routeRepository = RouteRepository(
            database.routeDao(),
            database.routeEventDao(),
            database.syncOperationDao(),
            database.sessionDao(),
            syncRepository,
        )
        plannedRouteRepository = PlannedRouteRepository(
            database.plannedRouteDao(),
            database.sessionDao(),
        )
        // Runs before any scheduling or watcher is started below.
        HubPickupAlertNotifier.ensureChannel(this)
        // Cancel runs before scheduleAll, so the fresh schedule is applied after the cancellation.
        SyncScheduler.cancelPeriodicJunk(this)
        SyncScheduler.scheduleAll(this)
        registerConnectivitySync()
        watchPendingSyncQueue()

        // The map turns a missing or local-mode session into null. distinctUntilChanged then runs
        // setup once per user: for example, logging in as user A runs it, a repeated emission for
        // A is skipped, and switching to B runs it again. collectLatest cancels a setup still in
        // progress when a new user arrives.
        appScope.launch {
            // Apenas sessões remotas (não locais) disparam sync, registro de token e refresh.
            sessionPrefs.sessionFlow
                .map { it?.takeUnless { s -> s.isLocalMode }?.userId }
                .distinctUntilChanged()
                .collectLatest { userId ->
                    if (userId.isNullOrBlank()) return@collectLatest
                    SyncScheduler.enqueueWhenOnline(this@LogisticaApp)
                    FcmTokenRegistrar.registerWithServer(this@LogisticaApp, syncRepository)
                    HubPickupScheduler.start(this@LogisticaApp)
                    deliverySettingsRepository.refresh()
                }
        }
    }

    /**
     * Every emitted count, including zero, is passed to PendingSyncService. A positive count also
     * enqueues a network-constrained sync, and a newer count cancels handling of the previous one.
     */
    private fun watchPendingSyncQueue() {
        appScope.launch {
            syncRepository.observeUnsyncedCount().collectLatest { count ->
                PendingSyncService.ensureForPending(this@LogisticaApp, count)
                if (count > 0) {
                    SyncScheduler.enqueueWhenOnline(this@LogisticaApp)
                }
            }
        }
    }

    private fun registerConnectivitySync() {
        // If the service is unavailable, no callback is registered and app start continues without
        // connectivity-triggered sync.
        val connectivityManager = getSystemService(ConnectivityManager::class.java) ?: return
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        // Registration failures are swallowed so onCreate never crashes here.
        runCatching {
            connectivityManager.registerNetworkCallback(
                request,
                object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        // Ao voltar internet, agenda sync e, após 1s, envia pendências se houver.
                        SyncScheduler.enqueueWhenOnline(this@LogisticaApp)
                        appScope.launch {
                            // The one-second delay lets the new network settle before the direct
                            // sync attempt.
                            delay(1000)
                            // A failing count is treated as zero, so nothing is sent in that case;
                            // the work enqueued above still stands.
                            val pendingCount = runCatching { syncRepository.countUnsynced() }.getOrDefault(0)
                            if (pendingCount <= 0) return@launch
                            PendingSyncService.startIfNeeded(this@LogisticaApp)
                            // Passes true to syncIfOnline; any failure is ignored because the
                            // scheduled sync from onAvailable can still retry.
                            runCatching { syncRepository.syncIfOnline(true) }
                        }
                    }
                },
            )
        }
    }
}
