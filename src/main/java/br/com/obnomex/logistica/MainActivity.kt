/*
 * Runs the whole app inside one Compose tree. A single MutableState<Screen> chooses what renders
 * in the weighted Box, and every navigation callback writes to it. At start and after each login,
 * enterWithSession waits for a stored session and then applies it, unless required access is still
 * missing, in which case it shows RequiredAccess. A resume counter, bumped by a lifecycle
 * observer, drives the lost-session check, the RequiredAccess re-read and the return of the auth
 * warning banner. Scan and Delivery entries pass through paywallOr, and hub-pickup intent extras
 * raise a flag that is consumed once a session screen is showing.
 */
package br.com.obnomex.logistica

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import br.com.obnomex.logistica.billing.CommercialAccessGate
import br.com.obnomex.logistica.billing.PlayBillingManager
import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.domain.custody.ScanMode
import br.com.obnomex.logistica.ui.auth.AuthScreen
import br.com.obnomex.logistica.ui.auth.AuthViewModel
import br.com.obnomex.logistica.ui.billing.AgencyPausedScreen
import br.com.obnomex.logistica.ui.billing.BillingViewModel
import br.com.obnomex.logistica.ui.billing.SubscriptionScreen
import br.com.obnomex.logistica.ui.billing.SubscriptionUiState
import br.com.obnomex.logistica.ui.common.DriverBottomBar
import br.com.obnomex.logistica.ui.finance.FinanceScreen
import br.com.obnomex.logistica.ui.finance.FinanceViewModel
import br.com.obnomex.logistica.ui.finance.management.DriverPaymentDetailScreen
import br.com.obnomex.logistica.ui.finance.management.DriverPaymentDetailViewModel
import br.com.obnomex.logistica.ui.finance.management.DriverReservesRoute
import br.com.obnomex.logistica.ui.finance.management.ManagementPaymentsScreen
import br.com.obnomex.logistica.ui.finance.management.ManagementPaymentsViewModel
import br.com.obnomex.logistica.ui.finance.management.PayRulesEditScreen
import br.com.obnomex.logistica.ui.finance.management.PayRulesEditViewModel
import br.com.obnomex.logistica.ui.management.DeliverySettingsScreen
import br.com.obnomex.logistica.ui.management.DeliverySettingsViewModel
import br.com.obnomex.logistica.ui.management.DsConfigScreen
import br.com.obnomex.logistica.ui.management.DsConfigViewModel
import br.com.obnomex.logistica.ui.common.DriverBottomTab
import br.com.obnomex.logistica.ui.common.HubBottomBar
import br.com.obnomex.logistica.ui.common.HubBottomTab
import br.com.obnomex.logistica.ui.drivers.DriversScreen
import br.com.obnomex.logistica.ui.drivers.DriversViewModel
import br.com.obnomex.logistica.ui.finance.DriverProfileScreen
import br.com.obnomex.logistica.ui.home.HomeScreen
import br.com.obnomex.logistica.ui.home.HomeViewModel
import br.com.obnomex.logistica.ui.home.HubMoreScreen
import br.com.obnomex.logistica.ui.home.HubProfileScreen
import br.com.obnomex.logistica.ui.hub.HubAuditRoute
import br.com.obnomex.logistica.ui.hub.HubDriverPerformanceScreen
import br.com.obnomex.logistica.ui.hub.HubInventoryRoute
import br.com.obnomex.logistica.ui.pnr.HubPnrRoute
import br.com.obnomex.logistica.ui.review.CustodyReviewRoute
import br.com.obnomex.logistica.ui.routing.PlanRouteRoute
import br.com.obnomex.logistica.ui.hub.HubDriverPerformanceViewModel
import br.com.obnomex.logistica.ui.hub.HubPerformanceScreen
import br.com.obnomex.logistica.ui.hub.HubPerformanceViewModel
import br.com.obnomex.logistica.ui.delivery.DeliveryMode
import br.com.obnomex.logistica.ui.delivery.DeliveryRoute
import br.com.obnomex.logistica.ui.scan.ScanScreen
import br.com.obnomex.logistica.ui.scan.ScanViewModel
import br.com.obnomex.logistica.ui.theme.LogisticaTheme
import br.com.obnomex.logistica.util.RequiredAppAccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * The single activity: holds the route state and renders the screen of each route. It is a
 * FragmentActivity because the biometric prompt needs one.
 */
class MainActivity : FragmentActivity() {

    /** Current route; kept on the activity so the hub-pickup extras of onNewIntent can reach it. */
    val screen = mutableStateOf<Screen>(Screen.Auth)
    /**
     * Target of ReturnToHubScreen, used by the Back and onBack of hub screens; it starts at Home
     * and the hub navigation callbacks receive it so they can change it.
     */
    private val hubReturnTo = mutableStateOf<Screen>(Screen.Home)
    /**
     * Raised by readHubPickupExtras and lowered by the effect below before it opens the scan, so
     * each notification tap opens the scan at most once.
     */
    private val hubPickupOpen = mutableStateOf(false)
    /**
     * Holds the alert id from the latest hub-pickup intent; it is null when that extra is absent,
     * and then no ack is sent.
     */
    private var hubPickupAlertId: String? = null

    /**
     * The extras are read before setContent, so on a cold start from the notification the flag is
     * already raised when the first composition runs the pickup effect.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readHubPickupExtras(intent)
        val app = application as LogisticaApp
        setContent {
            LogisticaTheme {
                val scope = rememberCoroutineScope()
                // Guards logoutToAuth against running twice; the onLoggedIn path passes it to
                // ClearLoggingOutAndSync.
                val isLoggingOut = remember { mutableStateOf(false) }
                // Adding the observer to an already resumed lifecycle replays ON_RESUME, so this
                // becomes 1 on first composition and grows by one on each later resume.
                val resumeTick = remember { mutableIntStateOf(0) }
                // Starts at -1, which no tick ever equals, so the banner shows until dismissed.
                // While this equals resumeTick the banner stays hidden: dismissed at tick 3, it
                // returns on the next resume when the tick is 4.
                val authWarningDismissedTick = remember { mutableIntStateOf(-1) }
                // Starts as null until the flow emits, so a null on the first frames does not yet
                // mean there is no session.
                val storedSession = app.sessionPrefs.sessionFlow.collectAsState(initial = null)
                val authRejected = app.sessionPrefs.syncAuthRejectedFlow.collectAsState(initial = false)
                // viewModel() scopes this to the activity, so the factory is used only when no
                // instance exists yet; remember keeps recompositions from building a new
                // PlayBillingManager each time.
                val billingVm: BillingViewModel = viewModel(
                    factory = BillingViewModel.Factory(app.billingRepository, remember { PlayBillingManager(app) {} }),
                )
                val billingState = billingVm.uiState.collectAsState()
                // Restarts whenever portalUrlToOpen changes, and hands the view model, the state
                // and this activity to PortalUrlLauncher.
                LaunchedEffect(billingState.value.portalUrlToOpen) { PortalUrlLauncher(billingVm, billingState, this@MainActivity) }

                val lifecycleOwner = LocalLifecycleOwner.current
                // Keyed on the owner. The returned LifecycleObserverDisposable is what the effect
                // runs when it leaves composition or the owner changes.
                DisposableEffect(lifecycleOwner) {
                    val observer = LifecycleEventObserver { _, event ->
                        if (event == Lifecycle.Event.ON_RESUME) resumeTick.intValue += 1
                    }
                    lifecycleOwner.lifecycle.addObserver(observer)
                    LifecycleObserverDisposable(lifecycleOwner, observer)
                }

                // A stored session skips Auth; required access is asked before anything else.
                val enterWithSession: () -> Unit = {
                    scope.launch {
                        // The flow's own first value is the persisted session; null means there is
                        // no session, so the current screen (Auth at start) stays.
                        app.sessionPrefs.sessionFlow.first() ?: return@launch
                        // Waits for the collected State to catch up, because ApplySessionAction is
                        // given that State and would otherwise see its initial null.
                        snapshotFlow { storedSession.value }.first { it != null }
                        // If required access is still missing, the session is applied only later,
                        // through Continuar on RequiredAccess, which runs the same
                        // ApplySessionAction.
                        if (RequiredAppAccess.check(app).allOk) {
                            ApplySessionAction(app, scope, storedSession, screen)()
                        } else {
                            screen.setScreen(Screen.RequiredAccess)
                        }
                    }
                }
                // Keyed on Unit, so this runs once per setContent composition. It runs again when
                // the activity is recreated.
                LaunchedEffect(Unit) { enterWithSession() }
                // Runs on every resume tick. If the session is gone while a non-Auth screen is
                // showing, ShowAuthOnResume takes over.
                LaunchedEffect(resumeTick.intValue) {
                    if (storedSession.readStoredSession() == null && screen.value != Screen.Auth) {
                        ShowAuthOnResume(screen).run()
                    }
                }
                // Keyed on both the flag and the screen. A flag raised while Auth or
                // RequiredAccess is showing waits until the screen changes to one that has a
                // session.
                LaunchedEffect(hubPickupOpen.value, screen.value) {
                    val current = screen.value
                    if (!hubPickupOpen.value || current == Screen.Auth || current == Screen.RequiredAccess) return@LaunchedEffect
                    // Lowering the flag first stops a second run of this effect from opening the
                    // scan again.
                    hubPickupOpen.value = false
                    // In the activity's scope: clearing the flag restarts this effect, which would cancel the ack.
                    scope.launch {
                        // runCatching keeps a failed ack from blocking the scan. The id is not
                        // cleared, so a later pickup with no id resends the old one.
                        hubPickupAlertId?.let { id -> runCatching { app.syncRepository.ackHubPickupAlert(id) } }
                        // Called on the launched coroutine's scope, so the scan still goes through
                        // the paywall check like the Home entry does.
                        openScanOrPaywall(storedSession, screen, app, ScanMode.ASSUME_CUSTODY)
                    }
                }

                // From these tab-like screens Back goes Home; from every other screen it goes to
                // hubReturnTo.
                val tabScreens = listOf(Screen.HubMore, Screen.HubPerformance, Screen.PayConfig, Screen.HubProfile, Screen.Finance, Screen.DriverProfile)
                // Disabled on Auth, Home and RequiredAccess, so the system default back behaviour
                // applies there.
                BackHandler(enabled = screen.value != Screen.Auth && screen.value != Screen.Home && screen.value != Screen.RequiredAccess) {
                    if (screen.value in tabScreens) GoHome(screen)() else ReturnToHubScreen(hubReturnTo, screen)()
                }

                // The banner sits above, the route screen fills the middle, and the role's bottom
                // bar sits below.
                Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
                    // Shown only while the server has rejected the session, Auth is not on screen,
                    // and the banner was not dismissed at the current resume tick.
                    if (authRejected.value && screen.value != Screen.Auth &&
                        authWarningDismissedTick.intValue != resumeTick.readResumeTick()
                    ) {
                        // Entrar runs LogoutAction so the user can sign in again; Depois records
                        // the current tick through DismissAuthWarning.
                        AuthWarning(
                            onLogin = LogoutAction(scope, isLoggingOut, app, screen),
                            onDismiss = DismissAuthWarning(resumeTick, authWarningDismissedTick),
                        )
                    }
                    // weight(1f) gives the screen all the height the banner and bottom bar leave
                    // free.
                    Box(Modifier.weight(1f)) {
                        when (screen.value) {
                            // A fresh AuthViewModel on each visit: after a logout it rereads the
                            // last agency and its saved profiles instead of showing the old form.
                            Screen.Auth -> AuthScreen(
                                viewModel = viewModel(
                                    key = rememberSaveable { UUID.randomUUID().toString() },
                                    factory = AuthViewModel.Factory(app.authRepository, app.packageRepository, app.sessionPrefs, app),
                                ),
                                onLoggedIn = {
                                    ClearLoggingOutAndSync(scope, isLoggingOut, app)()
                                    enterWithSession()
                                },
                            )
                            // Given the resume tick so it re-checks access after each resume; its
                            // Continuar applies the session the same way enterWithSession does.
                            Screen.RequiredAccess -> RequiredAccessScreen(
                                resumeTick = resumeTick.readResumeTick(),
                                onContinue = ApplySessionAction(app, scope, storedSession, screen),
                                onLogout = LogoutAction(scope, isLoggingOut, app, screen),
                            )
                            // Scan and delivery go through the paywall; the other entries switch
                            // screen directly.
                            Screen.Home -> HomeScreen(
                                viewModel = viewModel(
                                    factory = HomeViewModel.Factory(app.packageRepository, app.syncRepository, app.financeRepository, app.sessionPrefs, app),
                                ),
                                resumeTick = resumeTick.readResumeTick(),
                                onScan = { mode -> scope.openScanOrPaywall(storedSession, screen, app, mode) },
                                onDelivery = { scope.openDeliveryOrPaywall(storedSession, screen, app) },
                                onCustodyReview = GoToCustodyReview(screen),
                                onHubInventory = HubInventoryNavigate(hubReturnTo, screen),
                                onHubMore = GoToHubMore(screen),
                                onPlanRoute = { screen.setScreen(Screen.PlanRoute) },
                            )
                            // Each HubMoreTo callback also receives hubReturnTo along with the
                            // screen state.
                            Screen.HubMore -> HubMoreScreen(
                                onBack = GoHome(screen),
                                onDrivers = HubMoreToDrivers(hubReturnTo, screen),
                                onHubInventory = HubMoreToHubInventory(hubReturnTo, screen),
                                onHubAudit = HubMoreToHubAudit(hubReturnTo, screen),
                                onHubDelivery = HubMoreToHubDelivery(hubReturnTo, screen),
                                onHubPnr = HubMoreToHubPnr(hubReturnTo, screen),
                                onDriverReserves = HubMoreToDriverReserves(hubReturnTo, screen),
                                onDeliverySettings = HubMoreToDeliverySettings(hubReturnTo, screen),
                                onDsConfig = HubMoreToDsConfig(hubReturnTo, screen),
                            )
                            // The session is read at composition time and can be null while the
                            // flow has not yet emitted.
                            Screen.HubProfile -> HubProfileScreen(
                                session = storedSession.readStoredSession(),
                                onBack = GoHome(screen),
                                onSubscription = NavigateSubscription(screen),
                                onLogout = LogoutAction(scope, isLoggingOut, app, screen),
                            )
                            Screen.DriverProfile -> DriverProfileScreen(
                                session = storedSession.readStoredSession(),
                                onBack = GoHome(screen),
                                onLogout = LogoutAction(scope, isLoggingOut, app, screen),
                            )
                            // Back returns through hubReturnTo rather than going straight Home.
                            Screen.Drivers -> DriversScreen(
                                viewModel = viewModel(
                                    factory = DriversViewModel.Factory(app.authRepository, app.packageRepository, app.financeRepository),
                                ),
                                onBack = ReturnToHubScreen(hubReturnTo, screen),
                            )
                            // A tab screen, so the system Back also lands on Home here.
                            Screen.HubPerformance -> HubPerformanceScreen(
                                viewModel = viewModel(factory = HubPerformanceViewModel.Factory(app.financeRepository)),
                                onBack = GoHome(screen),
                                onOpenDriver = OpenDriverPerformance(screen),
                            )
                            is Screen.HubDriverPerformance -> {
                                // The cast is needed because screen.value is a property getter,
                                // which Kotlin cannot smart-cast after the is check.
                                val driverId = (screen.value as Screen.HubDriverPerformance).driverId
                                // The key holds the driver id, so each driver gets a separate view
                                // model. Without it, the instance built for the first driver would
                                // be reused for every later one.
                                HubDriverPerformanceScreen(
                                    viewModel = viewModel(
                                        key = "HubDriverPerformance:$driverId",
                                        factory = HubDriverPerformanceViewModel.Factory(app.financeRepository, driverId),
                                    ),
                                    onBack = NavigateHubPerformance(screen),
                                )
                            }
                            is Screen.Scan -> ScanScreen(
                                viewModel = viewModel(
                                    factory = ScanViewModel.Factory(app.packageRepository, app, app.syncRepository, app.receiveSessionPrefs),
                                ),
                                mode = (screen.value as Screen.Scan).mode,
                                onBack = ReturnToHubScreen(hubReturnTo, screen),
                            )
                            // Delivery and HubDelivery share DeliveryRoute and differ only by
                            // DeliveryMode.HUB.
                            Screen.Delivery -> DeliveryRoute(
                                app.packageRepository, app.deliverySettingsRepository, app,
                                onBack = ReturnToHubScreen(hubReturnTo, screen),
                            )
                            Screen.HubDelivery -> DeliveryRoute(
                                app.packageRepository, app.deliverySettingsRepository, app, mode = DeliveryMode.HUB,
                                onBack = ReturnToHubScreen(hubReturnTo, screen),
                            )
                            // Custody review goes back Home; the hub routes on the next lines go
                            // back through hubReturnTo.
                            Screen.CustodyReview -> CustodyReviewRoute(app.packageRepository, onBack = GoHome(screen))
                            Screen.HubAudit -> HubAuditRoute(app.packageRepository, app.syncRepository, onBack = ReturnToHubScreen(hubReturnTo, screen))
                            Screen.HubInventory -> HubInventoryRoute(app.packageRepository, app.syncRepository, onBack = ReturnToHubScreen(hubReturnTo, screen))
                            Screen.HubPnr -> HubPnrRoute(app.financeRepository, app.syncRepository, app.sessionPrefs, onBack = ReturnToHubScreen(hubReturnTo, screen))
                            // A driver tab screen; Back leads Home through tabScreens.
                            Screen.Finance -> FinanceScreen(
                                viewModel = viewModel(factory = FinanceViewModel.Factory(app.financeRepository, app.syncRepository, app.authRepository, app.sessionPrefs)),
                                onBack = GoHome(screen),
                            )
                            // Has no onBack of its own; the BackHandler sends it Home because
                            // PayConfig is in tabScreens.
                            Screen.PayConfig -> ManagementPaymentsScreen(
                                viewModel = viewModel(factory = ManagementPaymentsViewModel.Factory(app.financeRepository, app.sessionPrefs)),
                                onEditRules = PayConfigToPayRulesEdit(screen),
                                onOpenReserves = PayConfigToDriverReserves(hubReturnTo, screen),
                                onOpenDriver = DriverPaymentDetailNavigation(screen),
                            )
                            // Its back leads to PayConfig, not Home or hubReturnTo.
                            Screen.PayRulesEdit -> PayRulesEditScreen(
                                viewModel = viewModel(factory = PayRulesEditViewModel.Factory(app.financeRepository, app.syncRepository, app.sessionPrefs)),
                                onBack = PayRulesEditToPayConfig(screen),
                            )
                            is Screen.DriverPaymentDetail -> (screen.value as Screen.DriverPaymentDetail).let { d ->
                                DriverPaymentDetailScreen(
                                    viewModel = viewModel(
                                        key = "${d.driverId}:${d.periodStart}",
                                        factory = DriverPaymentDetailViewModel.Factory(d.driverId, d.periodStart, d.periodEnd, app.financeRepository, app.syncRepository, app.sessionPrefs),
                                    ),
                                    driverId = d.driverId,
                                    periodLabel = d.periodLabel,
                                    onBack = DriverPaymentDetailToPayConfig(screen),
                                )
                            }
                            // Reached from both HubMore and PayConfig, and it returns through
                            // hubReturnTo.
                            Screen.DriverReserves -> DriverReservesRoute(app.financeRepository, onBack = ReturnToHubScreen(hubReturnTo, screen))
                            Screen.DeliverySettings -> DeliverySettingsScreen(
                                viewModel = viewModel(factory = DeliverySettingsViewModel.Factory(app.deliverySettingsRepository)),
                                onBack = ReturnToHubScreen(hubReturnTo, screen),
                            )
                            // PlanRoute is opened from Home, so its back goes Home.
                            Screen.PlanRoute -> PlanRouteRoute(app, onBack = GoHome(screen))
                            Screen.DsConfig -> DsConfigScreen(
                                viewModel = viewModel(factory = DsConfigViewModel.Factory(app.financeRepository)),
                                onBack = ReturnToHubScreen(hubReturnTo, screen),
                            )
                            // Renders nothing while the session is null. The status check is keyed
                            // on the session, so it runs once per session value.
                            Screen.Subscription -> storedSession.readStoredSession()?.let { session ->
                                LaunchedEffect(session) { CheckBillingStatusScoped(billingVm, session)(this) }
                                // Restarts on every billing state change, so each new status gets
                                // checked by HomeRedirectEffect.
                                LaunchedEffect(billingState.value) { HomeRedirectEffect(billingState, screen) }
                                SubscriptionScreen(
                                    state = billingState.value,
                                    onGeneratePix = GeneratePixChargeAction(billingVm, session),
                                    onPixCopied = CopyPixAction(billingVm, session),
                                    onOpenPixPortal = OpenPixPortalAction(billingVm, session),
                                    onRetryStatus = CheckBillingStatus(billingVm, session),
                                    onAdjustSeats = AdjustSeats(billingVm),
                                    onRequestSeatUpgrade = RequestSeatUpgrade(billingVm, session),
                                    onBackToHome = GoHome(screen),
                                    onLogout = LogoutAction(scope, isLoggingOut, app, screen),
                                )
                            }
                            // Same pattern as Subscription, for a driver whose agency has no
                            // commercial access.
                            Screen.AgencyPaused -> storedSession.readStoredSession()?.let { session ->
                                LaunchedEffect(session) { CheckBillingStatusScoped(billingVm, session)(this) }
                                // Re-evaluated on each billing state change; once access returns,
                                // the screen can go back Home.
                                LaunchedEffect(billingState.value) { GoHomeIfCommercialAccess(billingState, screen).run() }
                                AgencyPausedScreen(
                                    state = billingState.value,
                                    onRetry = CheckBillingStatus(billingVm, session),
                                    onLogout = LogoutAction(scope, isLoggingOut, app, screen),
                                )
                            }
                        }
                    }
                    // The role picks which bar shows, and only on that role's tab screens; HubMore
                    // is in tabScreens but has no tab, so it shows no bar.
                    val session = storedSession.readStoredSession()
                    val current = screen.value
                    // Gerência tabs map as Home, HubPerformance, PayConfig and HubProfile; every
                    // other screen gets null, so no bar shows.
                    if (session != null && session.isGerencia) {
                        val tab = when (current) {
                            Screen.Home -> HubBottomTab.Home
                            Screen.HubPerformance -> HubBottomTab.Performance
                            Screen.PayConfig -> HubBottomTab.Earnings
                            Screen.HubProfile -> HubBottomTab.Profile
                            else -> null
                        }
                        if (tab != null) HubBottomBar(selected = tab, onSelect = HubTabSelected(screen))
                    } else if (session != null) {
                        val tab = when (current) {
                            Screen.Home -> DriverBottomTab.Home
                            Screen.Finance -> DriverBottomTab.Earnings
                            Screen.DriverProfile -> DriverBottomTab.Profile
                            else -> null
                        }
                        // Unlike the hub bar, this handler also gets the scope, the session and
                        // the app, so a tab choice can run suspending work.
                        if (tab != null) DriverBottomBar(selected = tab, onSelect = DriverTabSelected(screen, scope, storedSession, app))
                    }
                }
            }
        }
    }

    /**
     * setIntent makes later intent reads return the newest one. Raising the flag wakes the running
     * composition's pickup effect.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        readHubPickupExtras(intent)
    }

    /** "Assumir" on the hub-pickup notification opens the custody scan once a session is on screen. */
    private fun readHubPickupExtras(intent: Intent?) {
        // Anything other than an explicit true extra leaves the flag and the stored id untouched.
        if (intent?.getBooleanExtra("hub_pickup_open", false) != true) return
        // Overwritten on each pickup intent, and null when that extra is absent.
        hubPickupAlertId = intent.getStringExtra("hub_pickup_alert_id")
        hubPickupOpen.value = true
    }
}

/**
 * The message takes all free width through weight(1f), leaving room for the two buttons at the
 * end.
 */
@Composable
private fun AuthWarning(onLogin: () -> Unit, onDismiss: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.errorContainer).padding(horizontal = 12.dp, vertical = 4.dp),
    ) {
        Text(
            "O servidor recusou sua sessão; a sincronização está parada. Entre de novo.",
            Modifier.weight(1f).padding(top = 12.dp),
            color = MaterialTheme.colorScheme.onErrorContainer,
            fontSize = 13.sp,
        )
        TextButton(onClick = onLogin) { Text("Entrar") }
        TextButton(onClick = onDismiss) { Text("Depois") }
    }
}

/**
 * These helpers only read or write the value of the state holder they extend.
 */
fun MutableState<Screen>.setScreen(target: Screen) { value = target }

fun MutableState<Screen>.setHubReturnTo(target: Screen) { value = target }

fun MutableState<Boolean>.setIsLoggingOut(loggingOut: Boolean) { value = loggingOut }

fun MutableIntState.readResumeTick(): Int = intValue

fun MutableIntState.setAuthWarningDismissedTick(tick: Int) { intValue = tick }

fun State<StoredSession?>.readStoredSession(): StoredSession? = value

fun State<SubscriptionUiState>.currentBillingState(): SubscriptionUiState = value

/** Both roles land on Home, which shows the dashboard of the session's role. */
fun screenAfterAuth(@Suppress("UNUSED_PARAMETER") session: StoredSession): Screen = Screen.Home

/** Without commercial access (CommercialAccessGate) gerência goes to Subscription, drivers to AgencyPaused. */
private suspend fun paywallOr(target: Screen, session: StoredSession?, app: LogisticaApp): Screen {
    // Without a session, any target is replaced by Auth.
    session ?: return Screen.Auth
    // Any failure of getStatus becomes a null status, and the gate then decides from that null.
    val status = runCatching { app.billingRepository.getStatus(session) }.getOrNull()
    if (CommercialAccessGate.hasAccess(session, status)) return target
    // Gerência is sent to Subscription to pay, and every other role to AgencyPaused.
    return if (session.isGerencia) Screen.Subscription else Screen.AgencyPaused
}

/**
 * Launched because paywallOr suspends for the status call; the current screen stays until that
 * call returns.
 */
fun CoroutineScope.openDeliveryOrPaywall(storedSession: State<StoredSession?>, screen: MutableState<Screen>, app: LogisticaApp) {
    launch { screen.setScreen(paywallOr(Screen.Delivery, storedSession.readStoredSession(), app)) }
}

/**
 * The chosen ScanMode travels inside Screen.Scan, and the ScanScreen branch reads it back from
 * there.
 */
fun CoroutineScope.openScanOrPaywall(storedSession: State<StoredSession?>, screen: MutableState<Screen>, app: LogisticaApp, mode: ScanMode) {
    launch { screen.setScreen(paywallOr(Screen.Scan(mode), storedSession.readStoredSession(), app)) }
}

/** Logs out once (the flag is cleared by the next login) and shows Auth. */
fun logoutToAuth(scope: CoroutineScope, isLoggingOut: MutableState<Boolean>, app: LogisticaApp, screen: MutableState<Screen>) {
    // A second call is dropped while the flag stays true; for example, tapping Sair twice starts
    // only one logout.
    if (isLoggingOut.value) return
    isLoggingOut.setIsLoggingOut(true)
    LaunchLogoutToAuth(scope, app, screen)()
}
