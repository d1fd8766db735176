/*
 * Lays out one row: a back button, a title that takes the remaining width, and a trailing icon
 * button that appears only when actionIcon is given. safeStatusBar is applied inside the row, so
 * screens using this bar need no status-bar padding of their own.
 */
package br.com.obnomex.logistica.ui.common

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Barra de topo das telas internas: voltar, título e uma ação opcional à direita. */
@Composable
fun LogisticaTopAppBar(
    title: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    actionIcon: ImageVector? = null,
    actionContentDescription: String? = null,
    onAction: () -> Unit = {},
) {
    Row(
        modifier.fillMaxWidth().safeStatusBar().padding(horizontal = 4.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
        }
        // One line with an ellipsis inside weight(1f) keeps a long title from pushing the action
        // icon off screen.
        Text(
            title,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // onAction defaults to doing nothing and is wired only when an icon exists. A null
        // actionContentDescription leaves the icon without a spoken label.
        if (actionIcon != null) {
            IconButton(onClick = onAction) {
                Icon(actionIcon, contentDescription = actionContentDescription)
            }
        }
    }
}
