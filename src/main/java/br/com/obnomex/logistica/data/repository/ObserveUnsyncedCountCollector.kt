package br.com.obnomex.logistica.data.repository

import kotlinx.coroutines.flow.FlowCollector

/** Maps an upstream emission to its size, forwarding to the downstream [collector]. */
class ObserveUnsyncedCountCollector<T>(private val collector: FlowCollector<Int>) : FlowCollector<List<T>> {
    /**
     * An empty list emits zero; each list emission produces exactly one count, in order.
     */
    override suspend fun emit(value: List<T>) {
        collector.emit(value.size)
    }
}
