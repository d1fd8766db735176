/*
 * Returns a null content type for every route index, so all comparison items share one type; an
 * out-of-range index still throws.
 */
package br.com.obnomex.logistica.ui.routing

import br.com.obnomex.logistica.domain.routing.OptimizedRoute

private class CompareStepContentType(
    private val items: List<OptimizedRoute>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
            items[index]
            return null
        }
}
