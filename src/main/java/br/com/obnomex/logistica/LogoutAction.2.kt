package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class LogoutAction(
    private val scope: CoroutineScope,
    private val isLoggingOut: MutableState<Boolean>,
    private val app: LogisticaApp,
    private val screen: MutableState<Screen>,
) : () -> Unit {
    /**
     * Hands the shared logging-out flag, scope and screen to logoutToAuth.
     */
    override fun invoke() = logoutToAuth(scope, isLoggingOut, app, screen)
}
