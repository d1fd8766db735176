/*
 * Sets screen from the selected hub tab; the when has no else branch, so every HubBottomTab value
 * must be mapped here.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState
import br.com.obnomex.logistica.ui.common.HubBottomTab

class HubTabSelected(
    private val screen: MutableState<Screen>,
) : (HubBottomTab) -> Unit {
    override fun invoke(tab: HubBottomTab) {
        screen.setScreen(
            when (tab) {
                HubBottomTab.Home -> Screen.Home
                HubBottomTab.Performance -> Screen.HubPerformance
                // Hub Earnings leads to PayConfig, whereas driver Earnings leads to Finance.
                HubBottomTab.Earnings -> Screen.PayConfig
                HubBottomTab.Profile -> Screen.HubProfile
            },
        )
    }
}
