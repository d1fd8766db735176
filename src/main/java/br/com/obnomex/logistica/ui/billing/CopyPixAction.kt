/*
 * Passes the state's Pix code to copyPix, or an empty string when it is null, and only then calls
 * onPixCopied.
 */
package br.com.obnomex.logistica.ui.billing

import android.content.Context

private class CopyPixAction(
    private val context: Context,
    private val state: SubscriptionUiState,
    private val onPixCopied: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        copyPix(context, state.pixCopiaCola.orEmpty())
        onPixCopied()
    }
}
