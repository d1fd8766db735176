/*
 * Holds one receive session as a serializable record; the count and code below are computed from
 * the item list on each read rather than stored.
 */
package br.com.obnomex.logistica.data.prefs

import kotlinx.serialization.Serializable

@Serializable
data class ReceiveSessionSnapshot(
    val sessionId: String,
    val agencyId: String,
    val operatorUserId: String,
    val startedAtEpochMs: Long,
    val closedAtEpochMs: Long? = null,
    val status: ReceiveSessionStatus = ReceiveSessionStatus.ABERTA,
    val items: List<ReceiveSessionItem> = emptyList()
) {
    val confirmedCount: Int
        get() = items.size

    /**
     * Takes the first list entry, not the last, and is null when the session has no items.
     */
    val lastCode: String?
        get() = items.firstOrNull()?.code
}
