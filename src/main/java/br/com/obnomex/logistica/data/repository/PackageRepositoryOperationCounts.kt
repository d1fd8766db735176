/*
 * Merges five live counters into one operation-counts value: agency custody, driver custody,
 * deliveries since startToday, open PNRs and packages awaiting action.
 */
package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.domain.home.GerenciaHomeCounts
import br.com.obnomex.logistica.domain.home.GerenciaOperationCounts
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll

internal suspend fun PackageRepository.emitOperationCounts(
    collector: FlowCollector<GerenciaOperationCounts>,
    startToday: Long,
    openPnr: Flow<Int>,
) {
    // combine emits nothing until all five flows have emitted once. After that it recomputes from
    // the latest value of each flow whenever any of them changes, and the call suspends for as
    // long as collection lasts.
    collector.emitAll(
        combine(
            packageDao.observeAgencyCustodyCount(),
            packageDao.observeDriversCustodyCount(),
            packageDao.observeDeliveredSinceCount(startToday),
            openPnr,
            packageDao.observeAwaitingActionCount(),
        ) { agency, drivers, totalDelivered, openPnr, awaiting ->
            GerenciaHomeCounts.combine(
                agency,
                drivers,
                totalDelivered,
                openPnr,
                awaiting,
            )
        },
    )
}
