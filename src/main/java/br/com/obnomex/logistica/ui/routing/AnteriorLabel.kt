/*
 * Shows the fixed text "Anterior" as a composable inside a Row.
 */
package br.com.obnomex.logistica.ui.routing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * As a RowScope extension, it is callable only within row content.
 */
@Composable
fun RowScope.AnteriorLabel() = Text("Anterior")
