/*
 * Callback that takes a driver id and shows a HubDriverPerformance screen built with it.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

class OpenDriverPerformance(
    private val screen: MutableState<Screen>
) : (String) -> Unit {
    override fun invoke(driverId: String) {
        screen.value = Screen.HubDriverPerformance(driverId)
    }
}
