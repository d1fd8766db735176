/*
 * Copies a delivery recipient's name or CPF to the system clipboard so it can be pasted into
 * another app, and shows a toast after each copy.
 */
package br.com.obnomex.logistica.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import br.com.obnomex.logistica.domain.document.Cpf

object RecipientClipboardHelper {

    fun copyName(context: Context, name: String) {
        // Without a clipboard service the method returns silently, with no copy and no toast.
        val clipboard = context.getSystemService(ClipboardManager::class.java) ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText("nome_recebedor", name.trim()))
        Toast.makeText(
            context,
            "Nome copiado — cole no campo Nome do outro app",
            Toast.LENGTH_LONG,
        ).show()
    }

    fun copyCpf(context: Context, cpfDigits: String) {
        // Non-digits are removed and only the first 11 digits are kept before formatting.
        val formatted = Cpf.formatTypedOnly(Cpf.digitsOnly(cpfDigits).take(11))
        val clipboard = context.getSystemService(ClipboardManager::class.java) ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText("cpf_recebedor", formatted))
        Toast.makeText(
            context,
            "CPF copiado — cole no campo CPF do outro app",
            Toast.LENGTH_LONG,
        ).show()
    }

    /** Copia o nome; se o CPF tiver 11 dígitos, lembra de copiá-lo depois na tela de entrega. */
    fun copyForExternalDeliveryApp(context: Context, name: String, cpfDigits: String) {
        // Only the name is copied here; the CPF is never put on the clipboard, and the extra hint
        // appears only when exactly 11 digits remain.
        copyName(context, name)
        if (Cpf.digitsOnly(cpfDigits).length == 11) {
            Toast.makeText(
                context,
                "Depois use «Copiar CPF» na tela de entrega",
                Toast.LENGTH_SHORT,
            ).show()
        }
    }
}
