/*
 * Builds the Portuguese on-screen texts for a package receiving session from the running received
 * count. These are a short count label, the message shown before finalizing, and an accessibility
 * sentence naming the last scanned code; lastPackageA11y reuses receivedCountLabel when there is
 * no code.
 */
package br.com.obnomex.logistica.domain.scan

/** Textos curtos da sessão de recebimento. */
object ReceiveSessionCopy {
    /**
     * 0 and 1 get their own branches so that 1 takes the singular "recebido"; any other value,
     * negatives included, falls to the plural template.
     */
    fun receivedCountLabel(count: Int): String =
        when (count) {
            0 -> "0 recebidos nesta sessão"
            1 -> "1 recebido nesta sessão"
            else -> "$count recebidos nesta sessão"
        }

    fun finalizeMessage(count: Int): String =
        when (count) {
            0 -> "Nenhum pacote foi recebido nesta sessão."
            1 -> "Foi recebido 1 pacote nesta sessão. Confirme somente se toda a carga foi bipada."
            else ->
                "Foram recebidos $count pacotes nesta sessão. Confirme somente se toda a carga foi bipada."
        }

    fun lastPackageA11y(code: String?, count: Int): String {
        // A null or blank code counts as no last package, so code "  " with count 3 gives "Último
        // pacote nenhum. 3 recebidos nesta sessão".
        val last = code?.takeIf { it.isNotBlank() }
        return if (last != null) {
            "Último pacote $last. ${
                when {
                    count == 1 -> "Um pacote recebido nesta sessão."
                    else -> "$count pacotes recebidos nesta sessão."
                }
            }"
        } else {
            "Último pacote nenhum. ${receivedCountLabel(count)}"
        }
    }
}
