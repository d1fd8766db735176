/*
 * Draws the Hub's bottom tab bar as four equal-width columns, each holding an icon, a label and a
 * thin indicator line. The bar keeps no state of its own: the caller passes the current tab in
 * `selected`, and a tap only reports the tapped tab through `onSelect`. The highlight moves only
 * once the caller recomposes with the new `selected`. The selected column gets the primary colour,
 * a semibold label and a visible indicator. Unselected columns use a fixed grey.
 */
package br.com.obnomex.logistica.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Fixed grey for unselected icons and labels; it does not come from the colour scheme, so it stays
 * the same across themes.
 */
private val UnselectedTab = Color(0xFF9AA8A2)

/** Tab bar inferior do Hub (Início / Desempenho / Ganhos / Perfil). */
@Composable
fun HubBottomBar(
    selected: HubBottomTab,
    onSelect: (HubBottomTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The list order sets the left-to-right order of the tabs.
    val items = listOf(
        HubTabItem(HubBottomTab.Home, "Início", Icons.Default.Home),
        HubTabItem(HubBottomTab.Performance, "Desempenho", Icons.Default.BarChart),
        HubTabItem(HubBottomTab.Earnings, "Ganhos", Icons.Default.Payments),
        HubTabItem(HubBottomTab.Profile, "Perfil", Icons.Default.Person),
    )
    // The background comes before the insets padding, so the colour fills the system navigation
    // bar area while the tabs sit above it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.background)
            .windowInsetsPadding(WindowInsets.navigationBars),
    ) {
        // Hairline separator at 12% of the content colour.
        HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.12f))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            items.forEach { item ->
                val isSelected = item.tab == selected
                val tint = if (isSelected) MaterialTheme.colorScheme.primary else UnselectedTab
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clickable { onSelect(item.tab) }
                        .semantics {
                            contentDescription = item.label
                            // `this.` is required because the `selected` parameter shadows the
                            // semantics property here.
                            this.selected = isSelected
                        }
                        .padding(vertical = 4.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The icon has no description because the enclosing column already announces
                    // the label.
                    Icon(item.icon, contentDescription = null, tint = tint, modifier = Modifier.size(24.dp))
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = item.label,
                        color = tint,
                        fontSize = 11.sp,
                        fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium,
                    )
                    Spacer(Modifier.height(4.dp))
                    // The indicator is always laid out and is only transparent when unselected, so
                    // switching tabs does not change the bar's height.
                    Box(
                        Modifier
                            .height(2.dp)
                            .fillMaxWidth(0.35f)
                            .background(
                                if (isSelected) MaterialTheme.colorScheme.primary else Color.Transparent,
                            ),
                    )
                }
            }
        }
    }
}
