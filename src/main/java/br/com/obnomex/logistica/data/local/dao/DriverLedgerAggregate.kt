package br.com.obnomex.logistica.data.local.dao

/** Agregado de ganhos por motorista (agência). */
data class DriverLedgerAggregate(
    val driverId: String,
    val grossCents: Long,
    val reserveCents: Long,
    val deliveredCount: Int,
)
