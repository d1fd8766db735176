/*
 * Dismiss action that clears the pending delete code without removing anything.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.runtime.MutableState

internal class DeleteDialogDismiss(
    private val confirmDeleteCode: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        confirmDeleteCode.value = null
    }
}
