/*
 * Packs the logout dependencies into a no-argument callback that calls logoutToAuth with them,
 * including the isLoggingOut flag.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class LogoutAction(
    private val scope: CoroutineScope,
    private val isLoggingOut: MutableState<Boolean>,
    private val app: LogisticaApp,
    private val screen: MutableState<Screen>,
) : () -> Unit {
    override fun invoke() { logoutToAuth(scope, isLoggingOut, app, screen) }
}
