/*
 * Label for the Pix copy button. While copiedFeedback is set, it says the code was copied and
 * payment is awaited; otherwise it prompts the user to copy.
 */
package br.com.obnomex.logistica.ui.billing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
private fun RowScope.CopyPixLabel(state: SubscriptionUiState) {
    Text(
        if (state.copiedFeedback) "Copiado — aguardando pagamento…" else "Copiar Pix",
        fontWeight = FontWeight.Bold,
        fontSize = 16.sp,
    )
}
