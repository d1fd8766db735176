/*
 * Draws the driver's bottom navigation bar without holding any state of its own. The caller passes
 * the current tab and a callback. A tap only reports the tapped tab through onSelect, so the
 * highlight moves only when the caller recomposes with a new selected value. Four tab items are
 * laid out in equal-width columns. Each column compares its tab with selected to pick its tint,
 * label weight and underline colour.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Inventory2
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

/** Cor neutra de ícone/label no estado inativo. */
private val UnselectedTab = Color(0xFF9AA8A2)

@Composable
fun DriverBottomBar(
    selected: DriverBottomTab,
    onSelect: (DriverBottomTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The list is rebuilt on each recomposition because it is not remembered. Its order sets the
    // left-to-right order of the tabs, and a tab left out of it can never be tapped.
    val driverTabs =
        listOf(
            DriverTabItem(DriverBottomTab.Home, "Início", Icons.Default.Home),
            DriverTabItem(DriverBottomTab.Deliveries, "Entregas", Icons.Default.Inventory2),
            DriverTabItem(DriverBottomTab.Earnings, "Ganhos", Icons.Default.BarChart),
            DriverTabItem(DriverBottomTab.Profile, "Perfil", Icons.Default.Person),
        )

    // Barra própria com padding dos insets da barra de navegação.
    Column(
        modifier
            .fillMaxWidth()
            .background(color = MaterialTheme.colorScheme.background)
            .windowInsetsPadding(WindowInsets.navigationBars),
    ) {
        // A half-dp line at 12% alpha of onBackground separates the bar from the content above it.
        HorizontalDivider(
            thickness = 0.5.dp,
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.12f),
        )
        // Every child column takes weight(1f), so the tabs split the row width equally after the 8
        // dp padding.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            driverTabs.forEach { item ->
                val isSelected = item.tab == selected
                // Icon and label share one tint so they change colour together. The selected tab
                // uses primary and the others use the fixed neutral grey.
                val tint = if (isSelected) MaterialTheme.colorScheme.primary else UnselectedTab
                // The clickable comes before the padding, so the 4 dp vertical padding is part of
                // the touch area. The semantics block gives accessibility services the label and
                // the selected state.
                Column(
                    Modifier
                        .weight(1f)
                        .clickable { onSelect(item.tab) }
                        .semantics {
                            contentDescription = item.label
                            this.selected = isSelected
                        }
                        .padding(vertical = 4.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The description is null because the enclosing column already announces the
                    // label, so it is not read twice.
                    Icon(
                        item.icon,
                        contentDescription = null,
                        tint = tint,
                        modifier = Modifier.size(24.dp),
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        item.label,
                        fontSize = 11.sp,
                        color = tint,
                        fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium,
                    )
                    Spacer(Modifier.height(4.dp))
                    // This 2 dp underline spans 35% of the tab width. Unselected tabs keep it
                    // transparent rather than removing it, so every tab keeps the same height and
                    // nothing shifts when the selection changes.
                    Box(
                        Modifier
                            .height(2.dp)
                            .fillMaxWidth(0.35f)
                            .background(
                                if (isSelected) {
                                    MaterialTheme.colorScheme.primary
                                } else {
                                    Color.Transparent
                                },
                            ),
                    )
                }
            }
        }
    }
}
