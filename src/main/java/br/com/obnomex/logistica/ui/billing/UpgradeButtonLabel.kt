/*
 * Label for the seat-upgrade payment button. It shows the same 22dp spinner while busy, and
 * otherwise bold 15sp text with the upgrade amount.
 */
package br.com.obnomex.logistica.ui.billing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun RowScope.UpgradeButtonLabel(
    busy: Boolean,
    upgradeLabel: String,
) {
    if (busy) {
        CircularProgressIndicator(
            modifier = Modifier.size(22.dp),
            color = OnMint,
            strokeWidth = 2.dp,
        )
    } else {
        // upgradeLabel is inserted as given, so the caller must format the amount; the text only
        // adds the "+R$ " prefix.
        Text(
            "Pagar +R$ $upgradeLabel e liberar vagas",
            fontWeight = FontWeight.Bold,
            fontSize = 15.sp,
        )
    }
}
