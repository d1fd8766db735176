/*
 * Serves as the callback that sets the shared screen state to the driver profile screen each time
 * it is invoked.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

private class DriverProfileNavigation53(
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        screen.value = Screen.DriverProfile
    }
}
