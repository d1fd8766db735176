/*
 * Turns the live queue of unsynced operations into offline-adjustment summaries, one for each
 * change to the queue.
 */
package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.data.local.entity.SyncOperationEntity
import br.com.obnomex.logistica.domain.home.GerenciaHomeCounts
import br.com.obnomex.logistica.domain.home.GerenciaOfflineAdjustments
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map

/** Resumo offline a partir do início do dia informado. */
internal suspend fun PackageRepository.emitOfflineAdjustments(
    collector: FlowCollector<GerenciaOfflineAdjustments>,
    startToday: Long,
) {
    // Suspends while the DAO flow is collected and forwards each summary, with startToday fixed
    // for the whole collection.
    collector.emitAll(syncDao.observeUnsynced().mapOfflineAdjustments(startToday))
}

/** Operações ainda na fila de sync (offline). */
private fun Flow<List<SyncOperationEntity>>.mapOfflineAdjustments(
    startToday: Long,
) = map { ops ->
    GerenciaHomeCounts.offlineAdjustmentsFromPending(
        ops.map { it.type to it.createdAtEpochMs },
        startToday,
    )
}
