/*
 * Dismiss action that clears the pending release code without releasing custody.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.runtime.MutableState

internal class ReleaseDialogDismiss(
    private val confirmReleaseCode: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        confirmReleaseCode.value = null
    }
}
