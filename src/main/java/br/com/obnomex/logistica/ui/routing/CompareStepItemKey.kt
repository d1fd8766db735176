/*
 * Turns a key function of index and route into an index-only key by looking up the route first.
 */
package br.com.obnomex.logistica.ui.routing

import br.com.obnomex.logistica.domain.routing.OptimizedRoute

private class CompareStepItemKey(
    private val key: (Int, OptimizedRoute) -> Any,
    private val items: List<OptimizedRoute>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
