/*
 * Invoking it switches the shared screen state to Screen.Home.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

class GoHomeAction(private val screen: MutableState<Screen>) : () -> Unit {
    override fun invoke() {
        screen.value = Screen.Home
    }
}
