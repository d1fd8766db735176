/*
 * Suspending sequence that logs out, clears the local package session, then shows the auth screen,
 * in that order.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

class LogoutToAuth(private val app: LogisticaApp, private val screen: MutableState<Screen>) {
    suspend fun run() {
        app.authRepository.logout()
        app.packageRepository.clearLocalSession()
        screen.setScreen(Screen.Auth)
    }
}
