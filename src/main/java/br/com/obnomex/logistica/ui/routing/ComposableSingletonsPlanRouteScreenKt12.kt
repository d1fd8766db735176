/*
 * Holds one shared composable that renders an upward arrow glyph at 16sp as content inside a row
 * scope.
 */
package br.com.obnomex.logistica.ui.routing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsPlanRouteScreenKt12 {
  @JvmField
  val lambda: @Composable() RowScope.() -> Unit = {
    Text(text="↑", fontSize = 16.sp)
  }
}
