/*
 * Click handler that passes the stored memo and a fixed confirmation string to the context's
 * copyPlainText.
 */
package br.com.obnomex.logistica.ui.finance.management

import android.content.Context

internal class CopyPixMemoAction(
    private val context: Context,
    private val pixMemo: String
) : () -> Unit {
    override fun invoke() = context.copyPlainText(pixMemo, "Mensagem PIX copiada")
}
