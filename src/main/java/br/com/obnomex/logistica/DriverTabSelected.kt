/*
 * Maps a driver bottom-tab selection to navigation. Home, Earnings and Profile set screen
 * directly. Deliveries hands off to openDeliveryOrPaywall on scope, with the session state, screen
 * and app. Any other tab value is ignored.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.ui.common.DriverBottomTab
import kotlinx.coroutines.CoroutineScope

class DriverTabSelected(
    private val screen: MutableState<Screen>,
    private val scope: CoroutineScope,
    private val storedSession: State<StoredSession?>,
    private val app: LogisticaApp,
) : (DriverBottomTab) -> Unit {
    override fun invoke(tab: DriverBottomTab) {
        when (tab) {
            DriverBottomTab.Home -> screen.setScreen(Screen.Home)
            // Only this tab needs the scope and session state, so the screen it ends on is decided
            // by openDeliveryOrPaywall rather than here.
            DriverBottomTab.Deliveries -> scope.openDeliveryOrPaywall(storedSession, screen, app)
            DriverBottomTab.Earnings -> screen.setScreen(Screen.Finance)
            DriverBottomTab.Profile -> screen.setScreen(Screen.DriverProfile)
            else -> {}
        }
    }
}
