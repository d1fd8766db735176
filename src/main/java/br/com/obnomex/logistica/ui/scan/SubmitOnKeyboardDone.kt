/*
 * Submits the manual entry when the keyboard action fires. It follows the same path as
 * SubmitManualAction, but uses SetLocalErrorOnKeyboardDone as the error setter.
 */
package br.com.obnomex.logistica.ui.scan

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState

internal class SubmitOnKeyboardDone(
    private val isProcessing: Boolean,
    private val onConfirmRaw: (String) -> Unit,
    private val text: MutableState<String>,
    private val localError: MutableState<String?>,
) : (KeyboardActionScope) -> Unit {
    /**
     * The KeyboardActionScope is unused. Submission depends only on the current text and the
     * isProcessing value captured at construction.
     */
    override fun invoke(scope: KeyboardActionScope) {
        submitManual(
            raw = text.value,
            isProcessing = isProcessing,
            setLocalError = SetLocalErrorOnKeyboardDone(localError),
            onConfirmRaw = onConfirmRaw,
        )
    }
}
