/*
 * Pairs a bottom tab with the label and icon shown for it.
 */
package br.com.obnomex.logistica.ui.common

import androidx.compose.ui.graphics.vector.ImageVector

data class HubTabItem(
    val tab: HubBottomTab,
    val label: String,
    val icon: ImageVector
)
