package br.com.obnomex.logistica.data.local.dao

/** Intervalo de datas de entregas com ganho no ledger. */
data class LedgerDeliveryDateRange(
    val minEpochMs: Long?,
    val maxEpochMs: Long?,
)
