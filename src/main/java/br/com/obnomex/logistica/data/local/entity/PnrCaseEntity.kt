/*
 * Room table mirroring PNR cases, indexed by driver, by agency and by package code for lookups on
 * each of those keys.
 */
package br.com.obnomex.logistica.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Caso de PNR (pacote não recebido) espelhado do servidor. */
@Entity(
    tableName = "pnr_cases",
    indices = [
        Index(value = ["driverId"]),
        Index(value = ["agencyId"]),
        Index(value = ["packageCode"]),
    ],
)
/**
 * FinanceRepository parses deliverySnapshotJson with parseDeliveryMeta to get the recipient's name
 * and CPF.
 */
data class PnrCaseEntity(
    @PrimaryKey val id: String,
    val agencyId: String,
    val driverId: String,
    val packageId: String,
    val packageCode: String,
    val status: String,
    val reason: String,
    val productValueCents: Long,
    val deliverySnapshotJson: String?,
    val faultDriverId: String?,
    val openedAtEpochMs: Long,
    val confirmedAtEpochMs: Long?,
)
