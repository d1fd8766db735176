/*
 * Holds one shared composable that lays out row content: an 18dp science icon, a 6dp gap, then the
 * label "Demo".
 */
package br.com.obnomex.logistica.ui.routing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Science
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsPlanRouteScreenKt6 {
  @JvmField
  val lambda: @Composable() RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Science, contentDescription = null,
        modifier = Modifier.size(18.dp))
    Spacer(modifier = Modifier.width(6.dp))
    Text(text="Demo")
  }
}
