/*
 * Holds one case record decoded from remote data by kotlinx.serialization; the six fields without
 * defaults must be present.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * Any field with a default may be missing when decoding, so productValueCents becomes zero.
 */
@Serializable
data class PnrCaseDto(
    val id: String,
    val packageId: String,
    val packageCode: String,
    val driverId: String,
    val status: String,
    val reason: String,
    val openedAtUtc: String? = null,
    val productValueCents: Long = 0L,
    val deliverySnapshotJson: String? = null,
    val faultDriverId: String? = null,
    val confirmedAtUtc: String? = null,
)
