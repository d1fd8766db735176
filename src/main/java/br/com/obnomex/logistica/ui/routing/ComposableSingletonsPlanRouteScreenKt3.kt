/*
 * Holds one shared composable that lays out row content in this order: a 20dp map icon, an 8dp
 * gap, then the bold label "Ver mapa no app".
 */
package br.com.obnomex.logistica.ui.routing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Map
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsPlanRouteScreenKt3 {
  @JvmField
  val lambda: @Composable() RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Map, contentDescription = null,
        modifier = Modifier.size(20.dp))
    Spacer(modifier = Modifier.width(8.dp))
    Text(text="Ver mapa no app", fontWeight = FontWeight.Bold)
  }
}
