/*
 * Formats auth values for the UI: readable role labels, up to two uppercase avatar initials, and
 * the saved profiles matching a typed agency number, newest login first.
 */
package br.com.obnomex.logistica.ui.auth

import br.com.obnomex.logistica.data.prefs.SavedLoginProfile

/** Textos padronizados para UI (evita "GERENCIA" em maiúsculas, etc.). */
object AuthDisplay {
    fun roleLabel(role: String): String = when {
        role.equals("GERENCIA", ignoreCase = true) -> "Gerência"
        role.equals("MOTORISTA", ignoreCase = true) -> "Motorista"
        else -> role
    }

    fun initials(displayName: String, login: String): String {
        // Trimming and splitting on whitespace runs drops blanks, so "  ana  silva " gives
        // initials "AS".
        val words = displayName.trim().split(Regex("\\s+")).filter { it.isNotBlank() }
        return when {
            words.size >= 2 ->
                "${words[0].first().uppercaseChar()}${words[1].first().uppercaseChar()}"
            words.size == 1 && words[0].length >= 2 ->
                words[0].take(2).uppercase()
            login.isNotBlank() -> login.take(2).uppercase()
            else -> "?"
        }
    }

    fun profilesForAgency(
        all: List<SavedLoginProfile>,
        agencyNumber: String,
    ): List<SavedLoginProfile> {
        val digits = agencyNumber.filter { it.isDigit() }
        // Only digits are compared, so "12-34" matches a profile saved as "1234"; fewer than four
        // digits returns nothing.
        if (digits.length < 4) return emptyList()
        return all.filter { it.agencyNumber.filter { ch -> ch.isDigit() } == digits }
            .sortedByDescending { it.lastLoginAtEpochMs }
    }
}
