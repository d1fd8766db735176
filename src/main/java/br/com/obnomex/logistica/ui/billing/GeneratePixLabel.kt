/*
 * Label for the button that generates the monthly Pix charge. While busy is true it shows a 22dp
 * spinner, and otherwise it shows bold text. Its RowScope receiver means it is placed inside row
 * content, such as a button's.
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
private fun RowScope.GeneratePixLabel(busy: Boolean) {
    // The spinner replaces the caption completely, so no text is shown while the request is
    // running.
    if (busy) {
        CircularProgressIndicator(
            modifier = Modifier.size(22.dp),
            color = OnMint,
            strokeWidth = 2.dp,
        )
    } else {
        Text(
            "Gerar Pix da mensalidade",
            fontWeight = FontWeight.Bold,
            fontSize = 16.sp,
        )
    }
}
