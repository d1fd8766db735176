/*
 * Builds lazy-list item content: an "Adicionar mais" text button that calls the given callback
 * when tapped.
 */
package br.com.obnomex.logistica.ui.delivery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

private fun addMoreButton(onAddMore: () -> Unit): @Composable LazyItemScope.() -> Unit = {
    TextButton(
        onClick = onAddMore,
        content = { Text("Adicionar mais") }
    )
}
