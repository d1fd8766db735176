/*
 * Shows a package's event history in a dialog. The close button and an outside dismiss both call
 * onDismiss. Events appear in the order given, each with its type, the state change, and a line
 * that joins the formatted time with the actor's name looked up in actorNames.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.obnomex.logistica.data.local.entity.PackageEventEntity
import br.com.obnomex.logistica.domain.time.DateFormatUtil
import br.com.obnomex.logistica.ui.management.managementMuted

/** Linha do tempo de um pacote: um item por evento, com quem fez e a troca de estado. */
@Composable
internal fun PackageChronologyDialog(
    code: String,
    events: List<PackageEventEntity>,
    actorNames: Map<String, String>,
    onDismiss: () -> Unit,
) {
    // The dialog does not hide itself: both dismiss paths only call onDismiss, so the caller must
    // stop composing it.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Fechar") } },
        title = { Text("Cronologia · $code") },
        text = {
            if (events.isEmpty()) {
                Text("Nenhum evento registrado.", color = managementMuted)
            } else {
                // The 360dp height cap keeps long histories scrolling inside the dialog instead of
                // stretching it.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().heightIn(max = 360.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Keys use the event id, so ids must be unique within the list; LazyColumn
                    // throws on duplicate keys.
                    items(events, key = { it.id }) { event ->
                        Column {
                            Text(event.eventType, fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                            // A null previousState prints as a dash, giving "— → " followed by the
                            // new state.
                            Text(
                                "${event.previousState ?: "—"} → ${event.newState}",
                                fontSize = 13.sp,
                            )
                            // A timestamp the formatter returns null for shows a dash, and an
                            // actor id missing from actorNames is shown as the raw id.
                            Text(
                                "${DateFormatUtil.formatDateTime(event.createdAtEpochMs) ?: "—"} · " +
                                    (actorNames[event.actorUserId] ?: event.actorUserId),
                                color = managementMuted,
                                fontSize = 12.sp,
                            )
                        }
                    }
                }
            }
        },
    )
}
