/*
 * Defines the Room table ledger_entries, where each row is one entry and its value is kept as
 * whole cents in a Long rather than a fractional amount.
 */
package br.com.obnomex.logistica.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Lançamento do razão do motorista; entryType segue domain.finance.LedgerEntryType. */
@Entity(
    tableName = "ledger_entries",
    indices = [
        Index(value = ["driverId", "createdAtEpochMs"]),
        Index(value = ["operationId"], unique = true),
        Index(value = ["packageId"]),
    ],
)
/**
 * Because operationId has a unique index, SQLite rejects a second row that carries an already
 * stored operationId.
 */
data class LedgerEntryEntity(
    @PrimaryKey val id: String,
    val agencyId: String,
    val driverId: String,
    val packageId: String,
    val packageCode: String,
    val entryType: String,
    val amountCents: Long,
    val operationId: String,
    val createdAtEpochMs: Long,
)
