/*
 * Restores a saved session: once the session and access checks pass, a coroutine applies the
 * session to packageRepository and then moves screen to whatever screenAfterAuth returns for it.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.util.RequiredAppAccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ApplySessionAction(
    private val app: LogisticaApp,
    private val scope: CoroutineScope,
    private val storedSession: State<StoredSession?>,
    private val screen: MutableState<Screen>,
) : () -> Unit {
    override fun invoke() {
        val session = storedSession.readStoredSession() ?: return
        // With no stored session, or with any access check failing, invoke does nothing: no
        // coroutine starts and screen is left unchanged.
        if (!RequiredAppAccess.check(app).allOk) return
        scope.launch {
            app.packageRepository.applyLoggedSession(session.userId, session.displayName, session.role, session.deviceId, session.agencyId, session.agencyNumber)
            screen.setScreen(screenAfterAuth(session))
        }
    }
}
