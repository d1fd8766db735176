/*
 * Holds one shared composable that renders a 12sp Muted row label for optionally opening only the
 * next stop in a navigation app.
 */
package br.com.obnomex.logistica.ui.routing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsPlanRouteScreenKt4 {
  @JvmField
  val lambda: @Composable() RowScope.() -> Unit = {
    Text(text="Abrir só a próxima no Waze/Maps (opcional)",
        color = Muted, fontSize = 12.sp)
  }
}
