package br.com.obnomex.logistica.ui.management

import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Texto secundário das telas de gestão. */
val managementMuted = Color(0xFFB8C9C0)

/** Conteúdo escuro sobre fundo menta (botões de destaque). */
val managementMintOnDark = Color(0xFF0B1F1A)

/** Vermelho suave para valores negativos / alertas sobre o fundo escuro. */
val managementDangerSoft = Color(0xFFFF8A80)

/** Chip de filtro das telas de gestão; selecionado fica em menta. */
@Composable
fun ManagementFilterChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Selected chips use the theme primary with the dark mint-on label. Unselected labels use the
    // muted grey, and all other colours are FilterChip defaults.
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(text) },
        colors = FilterChipDefaults.filterChipColors(
            selectedContainerColor = MaterialTheme.colorScheme.primary,
            selectedLabelColor = managementMintOnDark,
            labelColor = managementMuted,
        ),
    )
}
