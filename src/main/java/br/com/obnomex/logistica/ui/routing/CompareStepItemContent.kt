/*
 * Draws the comparison route at a given index as a ProfileCard and sends that route's objective to
 * onSelect when it is clicked.
 */
package br.com.obnomex.logistica.ui.routing

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import br.com.obnomex.logistica.domain.routing.OptimizedRoute
import br.com.obnomex.logistica.domain.routing.RouteObjective

private class CompareStepItemContent(
    private val items: List<OptimizedRoute>,
    private val onSelect: (RouteObjective) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
            val route = items[index]
            ProfileCard(
                profile = route,
                onClick = { onSelect(route.objective) }
            )
        }
}
