/*
 * Callback that first clears the logging-out flag and then launches a forced sync in the given
 * scope. Invoke returns without waiting for the sync to finish.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ClearLoggingOutAndSync(
    private val scope: CoroutineScope,
    private val isLoggingOut: MutableState<Boolean>,
    private val app: LogisticaApp,
) : () -> Unit {
    override fun invoke() {
        isLoggingOut.setIsLoggingOut(false)
        scope.launch { SyncIfOnlineAction(app).run() }.let { }
    }
}
