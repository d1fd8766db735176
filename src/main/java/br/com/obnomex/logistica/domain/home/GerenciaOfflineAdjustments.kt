/*
 * Holds the result of scanning the sync queue, which mergeOnline consumes.
 */
package br.com.obnomex.logistica.domain.home

data class GerenciaOfflineAdjustments(
    val hasPendingCustodyOps: Boolean,
    val unsyncedDeliveredToday: Int,
)
