/*
 * Holds one shared composable lambda, created once with the object, that renders the text "Fechar"
 * as content inside a row scope.
 */
package br.com.obnomex.logistica.ui.routing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsImportPreviewPanelKt {
    internal val lambda_1: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = "Fechar"
        )
    }
}
