/*
 * Suspend function that only writes Screen.Home into the given screen state.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

suspend fun goHomeEffect(screen: MutableState<Screen>) {
    screen.value = Screen.Home
}
