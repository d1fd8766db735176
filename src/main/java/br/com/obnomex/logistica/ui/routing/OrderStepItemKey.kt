/*
 * Turns a key function of index and stop into an index-only key by looking up the stop first.
 */
package br.com.obnomex.logistica.ui.routing

import br.com.obnomex.logistica.domain.routing.StopPoint

private class OrderStepItemKey(
    private val key: (Int, StopPoint) -> Any,
    private val items: List<StopPoint>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
