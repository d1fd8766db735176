/*
 * Callback that holds the screen state but does nothing when invoked.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

private class NoOpScreenAction(private val screen: MutableState<Screen>) : () -> Unit {
    override fun invoke() { /* sem ação */ }
}
