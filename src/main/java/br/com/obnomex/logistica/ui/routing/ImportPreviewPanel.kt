/*
 * Renders a card that summarizes an import in progress, built only from the ImportPreview it is
 * given. The card shows a title and detail, a row of phase chips, a clamped progress bar, a
 * sideways-scrollable preview image decoded from a file, and a line with the pin count and street
 * names. Its only output is the onDismiss callback, from a close button that appears once the
 * phase is DONE. PhaseChips decides each chip's look by comparing the current phase against that
 * chip's step.
 */
package br.com.obnomex.logistica.ui.routing

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.obnomex.logistica.domain.routing.ImportPhase
import br.com.obnomex.logistica.domain.routing.ImportPreview

private val Accent = Color(0xFF2EB45A)

@Composable
fun ImportPreviewPanel(
    preview: ImportPreview,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The file is decoded again only when the path changes. A null path, a failed decode or a
    // thrown exception all leave bmp null, which shows the placeholder text below.
    val bmp = remember(preview.previewFilePath) {
        preview.previewFilePath?.let { path ->
            runCatching { BitmapFactory.decodeFile(path) }.getOrNull()
        }
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(preview.title, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                Text(preview.detail, color = Muted, fontSize = 12.sp)
            }
            // The close button appears only in the DONE phase, so the card cannot be dismissed
            // while the import is still running.
            if (preview.phase == ImportPhase.DONE) {
                TextButton(onClick = onDismiss) { Text("Fechar") }
            }
        }

        Spacer(Modifier.height(8.dp))
        PhaseChips(preview.phase)

        Spacer(Modifier.height(8.dp))
        LinearProgressIndicator(
            progress = { preview.progress.coerceIn(0f, 1f) },
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp)
                .clip(RoundedCornerShape(4.dp)),
            color = Accent,
            trackColor = Color(0x3342A5F5),
        )

        Spacer(Modifier.height(10.dp))
        // Shows the decoded mosaic, or a placeholder text while it is not available.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(200.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xFF0B1F1A)),
            contentAlignment = Alignment.Center,
        ) {
            // A recycled bitmap cannot be drawn, so it falls back to the placeholder just like a
            // missing one.
            if (bmp != null && !bmp.isRecycled) {
                // FillHeight scales the image to the box's 200dp height. A wide mosaic then
                // extends past the card's width and is reached by scrolling sideways.
                Image(
                    bitmap = bmp.asImageBitmap(),
                    contentDescription = "Prévia do mosaico das prints",
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    contentScale = ContentScale.FillHeight,
                )
            } else {
                Text(
                    "Montando prévia…",
                    color = Muted,
                    fontSize = 13.sp,
                )
            }
        }

        // The line appears only when there is something to report. For example, 3 pins and hits A,
        // B, C, D, E give "3 pinos · A, B, C, D", showing at most four streets.
        if (preview.streetHits.isNotEmpty() || preview.pinCount > 0) {
            Spacer(Modifier.height(8.dp))
            val info = buildString {
                if (preview.pinCount > 0) append("${preview.pinCount} pinos")
                if (preview.streetHits.isNotEmpty()) {
                    // The separator is added only when the pin count was already written, so a
                    // street list alone has no leading dot.
                    if (isNotEmpty()) append(" · ")
                    append(preview.streetHits.take(4).joinToString(", "))
                }
            }
            Text(info, color = Muted, fontSize = 11.sp)
        }
    }
}

@Composable
private fun PhaseChips(phase: ImportPhase) {
    val steps = listOf(
        ImportPhase.CROP_MAP to "1. Só mapa",
        ImportPhase.DIGITAL_STREETS to "2. Digital",
        ImportPhase.ALIGN_CITY to "3. Nas ruas",
        ImportPhase.MERGE_COHERENCE to "4. Coerência",
    )
    Row(
        Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        steps.forEach { (step, label) ->
            val active = when (phase) {
                ImportPhase.DONE -> true
                ImportPhase.IDLE -> false
                else -> phase.ordinal >= step.ordinal
            }
            // Only one of the four steps can equal the phase. In DONE or IDLE none matches, so no
            // chip is bold or tinted.
            val current = phase == step
            Text(
                label,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(
                        if (current) Color(0x332EB45A) else Color(0x22000000),
                    )
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                fontSize = 11.sp,
                color = when {
                    // The current chip's accent color takes precedence over the white used for
                    // active chips.
                    current -> Accent
                    active -> Color.White
                    else -> Muted
                },
                fontWeight = if (current) FontWeight.Bold else FontWeight.Normal,
            )
        }
    }
}
