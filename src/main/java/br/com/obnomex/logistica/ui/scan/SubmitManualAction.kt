/*
 * Submits manual entry from a parameterless action. It reads text at invoke time and hands it to
 * submitManual, which reports errors into localError.
 */
package br.com.obnomex.logistica.ui.scan

import androidx.compose.runtime.MutableState

internal class SubmitManualAction(
    private val isProcessing: Boolean,
    private val onConfirmRaw: (String) -> Unit,
    private val text: MutableState<String>,
    private val localError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // isProcessing is a plain Boolean fixed when this object is built, unlike text, which is
        // read live.
        submitManual(
            raw = text.value,
            isProcessing = isProcessing,
            setLocalError = SetLocalErrorOnChange(localError),
            onConfirmRaw = onConfirmRaw,
        )
    }
}
