/*
 * Packs a call to logoutToAuth into a no-argument callback; it holds the coroutine scope, logout
 * flag, app and screen state and passes them on at each invocation.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class LogoutToAuth2(
    private val scope: CoroutineScope,
    private val isLoggingOut: MutableState<Boolean>,
    private val app: LogisticaApp,
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        logoutToAuth(
            scope = scope,
            isLoggingOut = isLoggingOut,
            app = app,
            screen = screen
        )
    }
}
