/*
 * Holds one shared composable that draws the delete icon tinted with Muted and labelled "Remover
 * parada" for accessibility services.
 */
package br.com.obnomex.logistica.ui.routing

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object ComposableSingletonsPlanRouteScreenKt10 {
  @JvmField
  val lambda: @Composable() () -> Unit = {
    Icon(imageVector = Icons.Default.Delete, contentDescription = "Remover parada",
        tint = Muted)
  }
}
