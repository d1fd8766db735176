package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class LogoutToAuth(
    private val scope: CoroutineScope,
    private val isLoggingOut: MutableState<Boolean>,
    private val app: LogisticaApp,
    private val screen: MutableState<Screen>
) : () -> Unit {
    /**
     * Delegates to logoutToAuth with the scope, flag and screen state this instance holds, so
     * logout runs inside that scope.
     */
    override fun invoke() {
        logoutToAuth(
            scope = scope,
            isLoggingOut = isLoggingOut,
            app = app,
            screen = screen
        )
    }
}
