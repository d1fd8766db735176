package br.com.obnomex.logistica.ui.common

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Modifier para topo das telas — evita sobrepor a barra de status. */
@Composable
fun Modifier.safeStatusBar(): Modifier =
    windowInsetsPadding(WindowInsets.statusBars)
        .padding(top = 12.dp)
