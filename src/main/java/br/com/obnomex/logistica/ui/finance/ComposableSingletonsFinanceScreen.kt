package br.com.obnomex.logistica.ui.finance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Label content of the "Fechar" text button.
internal val closeButtonContent: @Composable (RowScope.() -> Unit) = { Text("Fechar") }
