/*
 * Turns epoch milliseconds into pt-BR date strings, always converting through a fixed São Paulo
 * zone rather than the device zone. Null inputs yield null, except in formatPeriodBadge, which
 * falls back to a label and builds its text from formatDateRange.
 */
package br.com.obnomex.logistica.domain.time

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Formatação de datas pt-BR. */
object DateFormatUtil {
    private val dateFormatter =
        DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale("pt", "BR"))
    private val dateTimeFormatter =
        DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm", Locale("pt", "BR"))
    /**
     * Calendar days are taken in this zone, so an instant shortly after midnight UTC is shown as
     * the previous day.
     */
    private val zone = ZoneId.of("America/Sao_Paulo")

    fun formatDate(epochMs: Long?): String? {
        if (epochMs == null) return null
        return Instant.ofEpochMilli(epochMs).atZone(zone).toLocalDate().format(dateFormatter)
    }

    fun formatDateTime(epochMs: Long?): String? {
        if (epochMs == null) return null
        return Instant.ofEpochMilli(epochMs).atZone(zone).format(dateTimeFormatter)
    }

    /**
     * Both bounds in the same month and year collapse to days plus month name, for example March 1
     * and 15 give "1–15 de março". Otherwise both full dates are joined by a spaced dash.
     */
    fun formatDateRange(startMs: Long?, endMs: Long?): String? {
        if (startMs == null || endMs == null) return null
        val start: LocalDate = Instant.ofEpochMilli(startMs).atZone(zone).toLocalDate()
        val end: LocalDate = Instant.ofEpochMilli(endMs).atZone(zone).toLocalDate()
        val monthFormatter = DateTimeFormatter.ofPattern("MMMM", Locale("pt", "BR"))
        return if (start.month == end.month && start.year == end.year) {
            val month = monthFormatter.format(start)
            "${start.dayOfMonth}–${end.dayOfMonth} de $month"
        } else {
            "${start.format(dateFormatter)} – ${end.format(dateFormatter)}"
        }
    }

    /**
     * Expects an ISO-8601 instant; text that does not parse returns null instead of throwing.
     */
    fun parseUtcEpochMs(raw: String?): Long? {
        if (raw.isNullOrBlank()) return null
        return runCatching { Instant.parse(raw).toEpochMilli() }.getOrNull()
    }

    /**
     * Labels containing "Quinzena" or "Mensal" in any case are returned unchanged and the dates
     * are ignored. Otherwise the range gets the "Período atual · " prefix, or the label is
     * returned when either bound is null.
     */
    fun formatPeriodBadge(startMs: Long?, endMs: Long?, fallbackLabel: String = "Período atual"): String {
        if (fallbackLabel.isNotBlank() &&
            (fallbackLabel.contains("Quinzena", ignoreCase = true) ||
                fallbackLabel.contains("Mensal", ignoreCase = true))
        ) {
            return fallbackLabel
        }
        val range = formatDateRange(startMs, endMs)
        if (range != null) return "Período atual · $range"
        return fallbackLabel
    }
}
