/*
 * Private callback that, in one coroutine, logs out through authRepository, clears the local
 * session in packageRepository, and only then sets screen to Auth.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class LogoutAndShowAuth(
    private val scope: CoroutineScope,
    private val app: LogisticaApp,
    private val screen: MutableState<Screen>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            app.authRepository.logout()
            app.packageRepository.clearLocalSession()
            screen.setScreen(Screen.Auth)
        }
    }
}
