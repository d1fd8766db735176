package br.com.obnomex.logistica.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** A [Flow] whose every emission is the size of an upstream list emission. */
class ObserveUnsyncedCountFlow<T>(private val source: Flow<List<T>>) : Flow<Int> {
    /**
     * Collection is cold: every collect call re-collects source, and upstream exceptions propagate
     * unchanged.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect(ObserveUnsyncedCountCollector(collector))
    }
}
