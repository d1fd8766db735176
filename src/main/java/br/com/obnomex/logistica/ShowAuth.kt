/*
 * Suspending step that switches the shared screen state to the auth screen.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

private class ShowAuth(private val screen: MutableState<Screen>) {
    suspend fun run() { screen.setScreen(Screen.Auth) }
}
