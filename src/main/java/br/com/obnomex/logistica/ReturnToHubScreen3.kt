/*
 * Private callback that restores the saved hub screen, writing the value of hubReturnTo into
 * screen.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

private class ReturnToHubScreen3(
    private val hubReturnTo: MutableState<Screen>,
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        screen.value = hubReturnTo.value
    }
}
