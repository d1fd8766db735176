/*
 * Invoking it writes Screen.Home into the screen state given at construction.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

class GoHomeAction2(private val screen: MutableState<Screen>) : () -> Unit {
    override fun invoke() {
        screen.value = Screen.Home
    }
}
