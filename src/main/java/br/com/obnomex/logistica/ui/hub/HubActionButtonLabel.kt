package br.com.obnomex.logistica.ui.hub

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Ícone com rótulo curto embaixo, para os botões de ação de uma linha do inventário. */
@Composable
internal fun HubActionButtonLabel(icon: ImageVector, label: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The label doubles as the icon's content description, so accessibility services read the
        // same word that is drawn below at 11sp.
        Icon(icon, contentDescription = label, modifier = Modifier.size(18.dp))
        Text(label, fontSize = 11.sp)
    }
}
