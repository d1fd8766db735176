/*
 * Callback that takes a scan mode and forwards it to openScanOrPaywall on each call. Along with
 * the mode it passes the scope, the stored session state, the screen state and the app.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.domain.custody.ScanMode
import kotlinx.coroutines.CoroutineScope

private class ScanModeHandler(
    private val scope: CoroutineScope,
    private val storedSession: State<StoredSession>,
    private val screen: MutableState<Screen>,
    private val app: LogisticaApp,
) : (ScanMode) -> Unit {
    override fun invoke(mode: ScanMode) = scope.openScanOrPaywall(storedSession, screen, app, mode)
}
