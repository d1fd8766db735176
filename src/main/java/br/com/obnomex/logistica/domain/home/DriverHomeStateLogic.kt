package br.com.obnomex.logistica.domain.home

import java.time.Instant
import java.time.format.DateTimeFormatter

/** Textos e flags do painel do motorista, derivados da custódia local. */
object DriverHomeStateLogic {

    private val timeFormatter = DateTimeFormatter.ofPattern("HH:mm")

    /**
     * Null for an empty list, which assumedTodayLabel turns into no label.
     */
    fun earliestAssumptionEpochMs(updatedAtEpochMs: List<Long>): Long? = updatedAtEpochMs.minOrNull()

    /**
     * Only the first word of the trimmed name. A one-word name returns whole, and a blank name
     * gives "".
     */
    fun firstName(displayName: String): String = displayName.trim().substringBefore(' ')

    /**
     * Only exactly 1 is singular, so 0 reads "0 pacotes sob sua custódia".
     */
    fun custodyTitle(count: Int): String =
        if (count == 1) "1 pacote sob sua custódia" else "$count pacotes sob sua custódia"

    /** Only an assumption made today (São Paulo) gets a label. */
    fun assumedTodayLabel(earliestMs: Long?, nowEpochMs: Long = System.currentTimeMillis()): String? {
        earliestMs ?: return null
        // Anything before the start of today returns null, even when it is the earliest
        // assumption.
        if (earliestMs < GerenciaHomeCounts.startOfTodayEpochMs(nowEpochMs)) return null
        return "Assumidos hoje às " + Instant.ofEpochMilli(earliestMs).atZone(GerenciaHomeCounts.ZONE_SP).format(timeFormatter)
    }

    fun hasCustody(count: Int): Boolean = count > 0
}
