/*
 * Holds one shared composable that shows a 13sp Muted caption about the routing objective.
 */
package br.com.obnomex.logistica.ui.routing

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsPlanRouteScreenKt11 {
  @JvmField
  val lambda: @Composable() LazyItemScope.() -> Unit = {
    Text(text="O algoritmo é o mesmo (vizinho + 2-opt). Muda o objetivo: tempo, km ou equilíbrio.",
        color = Muted, fontSize = 13.sp)
  }
}
