/*
 * Draws the title of one custody block of the hub inventory. The lazy-item class wraps a
 * HubInventoryGroup and delegates to HubInventoryGroupHeader, so both paths share one style.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.obnomex.logistica.data.repository.HubInventoryGroup

private class GroupTitleText(
    private val group: HubInventoryGroup
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        // The LazyItemScope is unused, so the header gets no item-scope modifiers.
        HubInventoryGroupHeader(group)
    }
}

/** Título de um bloco de custódia do inventário, acima dos pacotes do bloco. */
@Composable
internal fun HubInventoryGroupHeader(group: HubInventoryGroup) {
    // The top padding is twice the bottom padding, so a title sits closer to its own packages than
    // to the block above.
    Text(
        text = group.title,
        modifier = Modifier.padding(top = 8.dp, bottom = 4.dp),
        color = MaterialTheme.colorScheme.onBackground,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold
    )
}
