/*
 * Keeps MENSAL only for a case-insensitive match; anything else, including null, becomes QUINZENA.
 */
package br.com.obnomex.logistica.domain.finance

object PeriodType {
    const val QUINZENA = "QUINZENA"
    const val MENSAL = "MENSAL"

    fun normalize(raw: String?): String =
        when {
            raw.equals(MENSAL, ignoreCase = true) -> MENSAL
            else -> QUINZENA
        }
}
