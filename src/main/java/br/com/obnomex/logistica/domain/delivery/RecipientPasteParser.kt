/*
 * Splits pasted recipient text into a name and an 11-digit CPF. It tries a tab or newline
 * separator first, then a CPF at the end of the text, then eleven digits at the end. Each
 * successful match goes through fromParts, which only checks the name length and the digit count,
 * not the CPF check digits.
 */
package br.com.obnomex.logistica.domain.delivery

import br.com.obnomex.logistica.domain.document.Cpf

/** Extrai nome e CPF de texto colado; CPF obrigatório — sem ele retorna null. */
object RecipientPasteParser {

    data class Parsed(
        val name: String,
        val cpfDigits: String,
    )

    fun parse(text: String): Parsed? {
        val trimmed = text.trim()
        if (trimmed.isBlank()) return null

        /**
         * With limit = 2 only the first tab or newline splits, so "Ana\t123.456.789-09" gives two
         * parts. The later patterns are never tried, even if fromParts rejects the parts.
         */
        val tabParts = trimmed.split('\t', '\n', limit = 2)
        if (tabParts.size == 2) {
            return fromParts(tabParts[0], tabParts[1]) ?: return null
        }

        val formatted = Regex("""(\d{3}\.?\d{3}\.?\d{3}-?\d{2})\s*$""").find(trimmed)
        if (formatted != null) {
            val cpfRaw = formatted.value
            val name = trimmed.substring(0, formatted.range.first).trim()
            return fromParts(name, cpfRaw)
        }

        val digitsOnly = Regex("""(\d{11})\s*$""").find(trimmed)
        if (digitsOnly != null) {
            val cpfRaw = digitsOnly.value
            val name = trimmed.substring(0, digitsOnly.range.first).trim()
            return fromParts(name, cpfRaw)
        }

        return null
    }

    private fun fromParts(namePart: String, cpfPart: String): Parsed? {
        val name = namePart.trim().trimEnd('/', '-', ':').trim()
        // Digits beyond 11 are cut off, so a 12-digit block still yields a CPF.
        val cpfDigits = Cpf.digitsOnly(cpfPart).take(11)
        // A one-letter name or an empty name before the digits gives null.
        if (name.length < 2 || cpfDigits.length != 11) return null
        return Parsed(name, cpfDigits)
    }
}
