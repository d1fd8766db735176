/*
 * Formats, masks and validates CPF numbers. Every entry point first reduces input to at most 11
 * digits through digitsOnly, so punctuation is ignored. formatTypedOnly and shadowRemaining work
 * together: the first gives the typed part, and its length tells the second how much of
 * SHADOW_MASK to show after it.
 */
package br.com.obnomex.logistica.domain.document

/** CPF — validação pelos dígitos verificadores. */
object Cpf {

    /** Máscara de 14 chars (___.___.___-__). Sublinhados = dígito faltando. */
    const val SHADOW_MASK = "___.___.___-__"

    /** Formata apenas os dígitos já digitados. */
    fun formatTypedOnly(raw: String): String {
        val d = digitsOnly(raw)
        if (d.isEmpty()) return ""
        if (d.length <= 3) return d
        if (d.length <= 6) return "${d.take(3)}.${d.drop(3)}"
        if (d.length <= 9) return "${d.take(3)}.${d.drop(3).take(3)}.${d.drop(6)}"
        return "${d.take(3)}.${d.drop(3).take(3)}.${d.drop(6).take(3)}-${d.drop(9)}"
    }

    /**
     * Sombra do restante do formato CPF. As posições já digitadas viram \u00A0 (non-breaking space).
     */
    fun shadowRemaining(typedFormatted: String): String {
        // For example, "123.4" has length 5, so five non-breaking spaces come before "__.___-__".
        val pos = typedFormatted.length
        if (pos <= 0) return SHADOW_MASK
        if (pos >= SHADOW_MASK.length) return ""
        val spaces = "\u00A0".repeat(pos)
        return spaces + SHADOW_MASK.substring(pos)
    }

    /**
     * Delega para [formatTypedOnly].
     */
    @Deprecated("Use formatWithUnderscores ou formatTypedOnly", ReplaceWith("formatTypedOnly(raw)"))
    fun formatMasked(raw: String): String = formatTypedOnly(raw)

    /** Máscara de 14 chars com sublinhado nos dígitos faltando. */
    fun formatWithUnderscores(raw: String): String {
        val d = digitsOnly(raw)
        val chars = SHADOW_MASK.toCharArray()
        var digitIdx = 0
        for (i in chars.indices) {
            // Digits fill the underscores from left to right; "1234" becomes "123.4__.___-__".
            if (chars[i] == '_' && digitIdx < d.length) {
                chars[i] = d[digitIdx++]
            }
        }
        return String(chars)
    }

    fun isComplete(raw: String): Boolean = digitsOnly(raw).length == 11

    fun isValid(raw: String): Boolean {
        val d = digitsOnly(raw)
        if (d.length != 11) return false
        // Inputs of one repeated digit, such as 111.111.111-11, pass the check-digit math, so they
        // are rejected first.
        if (d.all { it == d[0] }) return false
        val digits = IntArray(11) { d[it] - '0' }
        val w1 = intArrayOf(10, 9, 8, 7, 6, 5, 4, 3, 2)
        val s1 = (0 until 9).sumOf { digits[it] * w1[it] }
        // A remainder of 0 or 1 gives check digit 0; a remainder of 7 gives 11 - 7 = 4.
        val d1 = if (s1 % 11 < 2) 0 else 11 - (s1 % 11)
        if (digits[9] != d1) return false
        val w2 = intArrayOf(11, 10, 9, 8, 7, 6, 5, 4, 3, 2)
        // This second sum includes the first check digit, at weight 2.
        val s2 = (0 until 10).sumOf { digits[it] * w2[it] }
        val d2 = if (s2 % 11 < 2) 0 else 11 - (s2 % 11)
        return digits[10] == d2
    }

    enum class FieldState { EMPTY, TYPING, VALID, INVALID }

    fun fieldState(raw: String): FieldState {
        val d = digitsOnly(raw)
        // Length is tested before isValid, so only a full 11-digit entry can be VALID or INVALID.
        return when {
            d.isEmpty() -> FieldState.EMPTY
            d.length < 11 -> FieldState.TYPING
            isValid(d) -> FieldState.VALID
            else -> FieldState.INVALID
        }
    }

    /**
     * Because of take(11), a 12th typed digit is dropped instead of making the value longer than a
     * CPF.
     */
    fun digitsOnly(raw: String): String = raw.filter { it.isDigit() }.take(11)
}
