/*
 * Callback that switches the shared screen state to custody review.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

class GoToCustodyReview(private val screen: MutableState<Screen>) : () -> Unit {
    override fun invoke() { screen.setScreen(Screen.CustodyReview) }
}
