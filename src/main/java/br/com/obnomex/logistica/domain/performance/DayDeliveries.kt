/*
 * Pairs a calendar date with its delivered-package count and derives a zero-padded day/month label
 * from that date.
 */
package br.com.obnomex.logistica.domain.performance

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

data class DayDeliveries(
    val date: LocalDate,
    val deliveredPackages: Int,
) {
    /** Rótulo curto "dd/MM". */
    val labelDdMm: String
        get() = date.format(DateTimeFormatter.ofPattern("dd/MM", Locale("pt", "BR")))
}
