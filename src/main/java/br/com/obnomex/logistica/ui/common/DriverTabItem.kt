/*
 * Data holder pairing a driver bottom tab with its label and icon.
 */
package br.com.obnomex.logistica.ui.common

import androidx.compose.ui.graphics.vector.ImageVector

data class DriverTabItem(val tab: DriverBottomTab, val label: String, val icon: ImageVector)
