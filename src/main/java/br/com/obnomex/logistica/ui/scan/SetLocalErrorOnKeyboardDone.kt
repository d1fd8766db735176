/*
 * Stores the given message in localError. SubmitOnKeyboardDone passes this to submitManual as its
 * error setter.
 */
package br.com.obnomex.logistica.ui.scan

import androidx.compose.runtime.MutableState

internal class SetLocalErrorOnKeyboardDone(
    private val localError: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        localError.value = value
    }
}
