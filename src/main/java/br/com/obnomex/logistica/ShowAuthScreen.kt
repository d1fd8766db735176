/*
 * Private suspend callback, taking a CoroutineScope, that sets screen to Auth when invoked.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class ShowAuthScreen(
    private val screen: MutableState<Screen>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) { screen.setScreen(Screen.Auth) }
}
