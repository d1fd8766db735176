/*
 * Callback that starts the logout-to-auth sequence as a coroutine in the given scope.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LaunchLogoutToAuth(private val scope: CoroutineScope, private val app: LogisticaApp, private val screen: MutableState<Screen>) : () -> Unit {
    /**
     * The empty let discards the launched Job, so the expression body returns Unit and matches ()
     * -> Unit.
     */
    override fun invoke() = scope.launch { LogoutToAuth(app, screen).run() }.let { }
}
