/*
 * Callback that passes the scope, the stored session state, the screen state and the app to
 * openDeliveryOrPaywall each time it is invoked.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import br.com.obnomex.logistica.data.prefs.StoredSession
import kotlinx.coroutines.CoroutineScope

private class OpenDeliveryOrPaywall(
    private val scope: CoroutineScope,
    private val storedSession: State<StoredSession>,
    private val screen: MutableState<Screen>,
    private val app: LogisticaApp,
) : () -> Unit {
    override fun invoke() = scope.openDeliveryOrPaywall(storedSession, screen, app)
}
