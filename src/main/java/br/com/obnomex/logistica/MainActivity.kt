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
import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.domain.custody.ScanMode
import br.com.obnomex.logistica.ui.auth.AuthScreen
import br.com.obnomex.logistica.ui.auth.AuthViewModel
import br.com.obnomex.logistica.ui.billing.SubscriptionUiState
import br.com.obnomex.logistica.ui.common.DriverBottomBar
import br.com.obnomex.logistica.ui.common.DriverBottomTab
import br.com.obnomex.logistica.ui.common.HubBottomBar
import br.com.obnomex.logistica.ui.common.HubBottomTab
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
    private val hubReturnTo = mutableStateOf<Screen>(Screen.Home)
    private val hubPickupOpen = mutableStateOf(false)
    private var hubPickupAlertId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readHubPickupExtras(intent)
        val app = application as LogisticaApp
        setContent {
            LogisticaTheme {
                val scope = rememberCoroutineScope()
                val isLoggingOut = remember { mutableStateOf(false) }
                val resumeTick = remember { mutableIntStateOf(0) }
                val authWarningDismissedTick = remember { mutableIntStateOf(-1) }
                val storedSession = app.sessionPrefs.sessionFlow.collectAsState(initial = null)
                val authRejected = app.sessionPrefs.syncAuthRejectedFlow.collectAsState(initial = false)

                val lifecycleOwner = LocalLifecycleOwner.current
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
                        app.sessionPrefs.sessionFlow.first() ?: return@launch
                        snapshotFlow { storedSession.value }.first { it != null }
                        if (RequiredAppAccess.check(app).allOk) {
                            ApplySessionAction(app, scope, storedSession, screen)()
                        } else {
                            screen.setScreen(Screen.RequiredAccess)
                        }
                    }
                }
                LaunchedEffect(Unit) { enterWithSession() }
                LaunchedEffect(resumeTick.intValue) {
                    if (storedSession.readStoredSession() == null && screen.value != Screen.Auth) {
                        ShowAuthOnResume(screen).run()
                    }
                }
                LaunchedEffect(hubPickupOpen.value, screen.value) {
                    val current = screen.value
                    if (!hubPickupOpen.value || current == Screen.Auth || current == Screen.RequiredAccess) return@LaunchedEffect
                    hubPickupOpen.value = false
                    hubPickupAlertId?.let { id -> runCatching { app.syncRepository.ackHubPickupAlert(id) } }
                    scope.openScanOrPaywall(storedSession, screen, app, ScanMode.ASSUME_CUSTODY)
                }

                val tabScreens = listOf(Screen.HubMore, Screen.HubPerformance, Screen.PayConfig, Screen.HubProfile, Screen.Finance, Screen.DriverProfile)
                BackHandler(enabled = screen.value != Screen.Auth && screen.value != Screen.Home && screen.value != Screen.RequiredAccess) {
                    if (screen.value in tabScreens) GoHome(screen)() else ReturnToHubScreen(hubReturnTo, screen)()
                }

                Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
                    if (authRejected.value && screen.value != Screen.Auth &&
                        authWarningDismissedTick.intValue != resumeTick.readResumeTick()
                    ) {
                        AuthWarning(
                            onLogin = LogoutAction(scope, isLoggingOut, app, screen),
                            onDismiss = DismissAuthWarning(resumeTick, authWarningDismissedTick),
                        )
                    }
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
                            Screen.RequiredAccess -> RequiredAccessScreen(
                                resumeTick = resumeTick.readResumeTick(),
                                onContinue = ApplySessionAction(app, scope, storedSession, screen),
                                onLogout = LogoutAction(scope, isLoggingOut, app, screen),
                            )
                            is Screen.Scan -> ScanScreen(
                                viewModel = viewModel(
                                    factory = ScanViewModel.Factory(app.packageRepository, app, app.syncRepository, app.receiveSessionPrefs),
                                ),
                                mode = (screen.value as Screen.Scan).mode,
                                onBack = ReturnToHubScreen(hubReturnTo, screen),
                            )
                            Screen.Delivery -> DeliveryRoute(
                                app.packageRepository, app.deliverySettingsRepository, app,
                                onBack = ReturnToHubScreen(hubReturnTo, screen),
                            )
                            Screen.HubDelivery -> DeliveryRoute(
                                app.packageRepository, app.deliverySettingsRepository, app, mode = DeliveryMode.HUB,
                                onBack = ReturnToHubScreen(hubReturnTo, screen),
                            )
                            // The other routes join as their screens do.
                            else -> Unit
                        }
                    }
                    val session = storedSession.readStoredSession()
                    val current = screen.value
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
                        if (tab != null) DriverBottomBar(selected = tab, onSelect = DriverTabSelected(screen, scope, storedSession, app))
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        readHubPickupExtras(intent)
    }

    /** "Assumir" on the hub-pickup notification opens the custody scan once a session is on screen. */
    private fun readHubPickupExtras(intent: Intent?) {
        if (intent?.getBooleanExtra("hub_pickup_open", false) != true) return
        hubPickupAlertId = intent.getStringExtra("hub_pickup_alert_id")
        hubPickupOpen.value = true
    }
}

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
    session ?: return Screen.Auth
    val status = runCatching { app.billingRepository.getStatus(session) }.getOrNull()
    if (CommercialAccessGate.hasAccess(session, status)) return target
    return if (session.isGerencia) Screen.Subscription else Screen.AgencyPaused
}

fun CoroutineScope.openDeliveryOrPaywall(storedSession: State<StoredSession?>, screen: MutableState<Screen>, app: LogisticaApp) {
    launch { screen.setScreen(paywallOr(Screen.Delivery, storedSession.readStoredSession(), app)) }
}

fun CoroutineScope.openScanOrPaywall(storedSession: State<StoredSession?>, screen: MutableState<Screen>, app: LogisticaApp, mode: ScanMode) {
    launch { screen.setScreen(paywallOr(Screen.Scan(mode), storedSession.readStoredSession(), app)) }
}

/** Logs out once (the flag is cleared by the next login) and shows Auth. */
fun logoutToAuth(scope: CoroutineScope, isLoggingOut: MutableState<Boolean>, app: LogisticaApp, screen: MutableState<Screen>) {
    if (isLoggingOut.value) return
    isLoggingOut.setIsLoggingOut(true)
    LaunchLogoutToAuth(scope, app, screen)()
}
