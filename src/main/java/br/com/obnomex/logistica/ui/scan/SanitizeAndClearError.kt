/*
 * Handles text edits by storing only the digits and whitespace in text, then clearing the local
 * error and calling onClearError.
 */
package br.com.obnomex.logistica.ui.scan

import androidx.compose.runtime.MutableState

internal class SanitizeAndClearError(
    private val onClearError: () -> Unit,
    private val text: MutableState<String>,
    private val localError: MutableState<String?>,
) : (String) -> Unit {
    /**
     * For example, "12a 3-4" becomes "12 34".
     */
    override fun invoke(raw: String) {
        // Keep only digits and whitespace.
        text.value = raw.filter { it.isDigit() || it.isWhitespace() }
        localError.value = null
        onClearError()
    }
}
