/*
 * Suspending step that sets the shared screen state to the auth screen.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

class ShowAuthOnResume(private val screen: MutableState<Screen>) {
    suspend fun run() { screen.setScreen(Screen.Auth) }
}
