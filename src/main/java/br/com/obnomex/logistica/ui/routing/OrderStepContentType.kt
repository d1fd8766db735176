/*
 * Returns a null content type for every stop index, so all stops share one type; an out-of-range
 * index still throws.
 */
package br.com.obnomex.logistica.ui.routing

import br.com.obnomex.logistica.domain.routing.StopPoint

private class OrderStepContentType(
    private val items: List<StopPoint>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
            items[index]
            return null
        }
}
