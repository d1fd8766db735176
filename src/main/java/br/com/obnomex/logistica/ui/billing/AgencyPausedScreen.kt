/*
 * Shows a centred lock notice with a title, a status text and two actions, all drawn from
 * SubscriptionUiState. Checking again and leaving are both passed to the caller. Both buttons stay
 * disabled while state.busy is true, so neither can fire during a check. The screen holds no state
 * of its own: the status text and its colour come from the message and isError fields.
 */
package br.com.obnomex.logistica.ui.billing

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import br.com.obnomex.logistica.ui.common.safeStatusBar

/** Drivers of an agency without commercial access wait here until the gerência pays. */
@Composable
fun AgencyPausedScreen(
    state: SubscriptionUiState,
    onRetry: () -> Unit,
    onLogout: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeStatusBar()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is decorative, so a null contentDescription leaves screen readers on the title
        // and message text.
        Icon(Icons.Outlined.Lock, contentDescription = null, tint = Mint, modifier = Modifier.size(72.dp))
        Spacer(Modifier.height(16.dp))
        Text(
            text = "Assinatura da agência pendente",
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(8.dp))
        // A null or blank message falls back to the default waiting text. isError switches the
        // colour from Muted to the theme's error colour.
        Text(
            text = state.message?.takeIf { it.isNotBlank() }
                ?: "Aguardando a gerência pagar a assinatura para liberar a bipagem.",
            color = if (state.isError) MaterialTheme.colorScheme.error else Muted,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(24.dp))
        // Disabled while busy, so a check already in progress cannot be started a second time.
        Button(
            onClick = onRetry,
            enabled = !state.busy,
            colors = ButtonDefaults.buttonColors(containerColor = Mint, contentColor = OnMint),
            modifier = Modifier.fillMaxWidth().height(52.dp),
        ) {
            Text(text = "Verificar novamente")
        }
        Spacer(Modifier.height(8.dp))
        // Logout is disabled while busy as well, so the session is not dropped in the middle of a
        // pending check.
        TextButton(onClick = onLogout, enabled = !state.busy) {
            Text(text = "Sair", color = Mint)
        }
    }
}
