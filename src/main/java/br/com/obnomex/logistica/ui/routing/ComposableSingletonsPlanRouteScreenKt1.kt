/*
 * Holds one shared composable that draws the auto-mirrored back-arrow icon, which flips in
 * right-to-left layouts, with the accessibility description "Voltar".
 */
package br.com.obnomex.logistica.ui.routing

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object ComposableSingletonsPlanRouteScreenKt1 {
  @JvmField
  val lambda: @Composable() () -> Unit = {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = "Voltar"
    )
  }
}
