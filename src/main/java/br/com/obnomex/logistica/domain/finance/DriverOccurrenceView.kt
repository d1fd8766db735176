/*
 * Holds one driver occurrence with amounts in cents and epoch-millisecond timestamps, and works
 * out status flags and formatted date text from them each time they are read.
 */
package br.com.obnomex.logistica.domain.finance

import br.com.obnomex.logistica.domain.time.DateFormatUtil

data class DriverOccurrenceView(
    val id: String,
    val packageCode: String,
    val status: String,
    val reason: String,
    val productValueCents: Long,
    val recipientName: String?,
    val recipientCpf: String?,
    val openedAtEpochMs: Long,
    val confirmedAtEpochMs: Long?,
    val isDriverAtFault: Boolean,
    val debitCents: Long = 0
) {
    val isOpen: Boolean get() = status.equals("OPEN", ignoreCase = true)
    val isConfirmed: Boolean get() = status.equals("CONFIRMED", ignoreCase = true)
    /**
     * Falls back to an empty string when formatting gives null, while confirmedAtText keeps the
     * null.
     */
    val openedAtText: String get() = DateFormatUtil.formatDateTime(openedAtEpochMs).orEmpty()
    val confirmedAtText: String? get() = DateFormatUtil.formatDateTime(confirmedAtEpochMs)
}
