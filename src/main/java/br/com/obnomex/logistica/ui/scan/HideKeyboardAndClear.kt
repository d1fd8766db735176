/*
 * Switches from manual entry to selection. It hides the keyboard if a controller exists, clears
 * both the local and outer errors, then sets selecting to true.
 */
package br.com.obnomex.logistica.ui.scan

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class HideKeyboardAndClear(
    private val keyboard: SoftwareKeyboardController?,
    private val onClearError: () -> Unit,
    private val localError: MutableState<String?>,
    private val selecting: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        keyboard?.hide()
        localError.value = null
        onClearError()
        selecting.value = true
    }
}
