/*
 * Renders the reverse button text in the theme's error color, showing a wait label while busy and
 * the undo-payment label otherwise.
 */
package br.com.obnomex.logistica.ui.finance.management

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ReverseButtonLabel(
    private val busy: Boolean
) {
    @Composable
    fun RowScope.Content() {
        Text(
            if (busy) "Aguarde…" else "Desfazer pagamento registrado",
            color = MaterialTheme.colorScheme.error
        )
    }
}
