package br.com.obnomex.logistica.ui.finance.management

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

/** Copia [text] e mostra [toast]. */
internal fun Context.copyPlainText(text: String, toast: String) {
    val clipboard = getSystemService(ClipboardManager::class.java) ?: return
    clipboard.setPrimaryClip(ClipData.newPlainText("texto", text))
    Toast.makeText(this, toast, Toast.LENGTH_SHORT).show()
}

/** Copia o PIX copia e cola (BR Code estático) para a chave, o valor e a mensagem. */
internal fun Context.copyPixCopiaCola(pixKey: String, amountCents: Long, memo: String) {
    if (pixKey.isBlank()) {
        Toast.makeText(this, "Motorista sem chave PIX cadastrada", Toast.LENGTH_SHORT).show()
        return
    }
    copyPlainText(pixCopiaCola(pixKey, amountCents, memo), "PIX copia e cola copiado")
}

internal fun pixCopiaCola(pixKey: String, amountCents: Long, memo: String): String {
    fun f(id: String, value: String) = id + value.length.toString().padStart(2, '0') + value
    val account = f("00", "br.gov.bcb.pix") + f("01", pixKey.trim()) +
        (memo.take(40).takeIf { it.isNotBlank() }?.let { f("02", it) } ?: "")
    val body = f("00", "01") + f("26", account) + f("52", "0000") + f("53", "986") +
        f("54", "%d.%02d".format(amountCents / 100, amountCents % 100)) + f("58", "BR") +
        f("59", "MOTORISTA") + f("60", "BRASIL") + f("62", f("05", "***")) + "6304"
    var crc = 0xFFFF
    for (b in body.toByteArray()) {
        crc = crc xor ((b.toInt() and 0xFF) shl 8)
        repeat(8) { crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1 }
    }
    return body + "%04X".format(crc and 0xFFFF)
}
