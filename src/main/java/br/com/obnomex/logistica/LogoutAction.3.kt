package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

/**
 * Wraps logoutToAuth as a plain callback, carrying the state it needs.
 */
private class LogoutAction(
    private val scope: CoroutineScope,
    private val isLoggingOut: MutableState<Boolean>,
    private val app: LogisticaApp,
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        logoutToAuth(scope, isLoggingOut, app, screen)
    }
}
