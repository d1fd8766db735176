/*
 * Builds the hub's occurrence (PNR) screen as two tabs: a read-only list of registered PNRs and a
 * two-step form for opening and confirming a PNR on one delivered package. The screen only reads
 * `uiState` and `registeredPnrs` from `HubPnrViewModel` and forwards each edit and button press to
 * one of its methods, so lookups, step changes, busy flags and messages all come from the view
 * model. Step 1 takes a package code and calls `lookup`; step 2 shows the returned delivery
 * context and the occurrence fields. `HubPnrRoute` gets the view model through its `Factory`,
 * passing in the repositories and session prefs, and then renders the screen.
 */
package br.com.obnomex.logistica.ui.pnr

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import br.com.obnomex.logistica.data.local.entity.PnrCaseEntity
import br.com.obnomex.logistica.data.prefs.SessionPrefs
import br.com.obnomex.logistica.data.remote.PackageDeliveryContextDto
import br.com.obnomex.logistica.data.repository.FinanceRepository
import br.com.obnomex.logistica.data.repository.SyncRepository
import br.com.obnomex.logistica.domain.finance.DeliveryMeta
import br.com.obnomex.logistica.domain.privacy.PrivacyMasks
import br.com.obnomex.logistica.domain.time.DateFormatUtil
import br.com.obnomex.logistica.ui.common.LogisticaTopAppBar
import br.com.obnomex.logistica.ui.common.packageCodeKeyboardOptions
import br.com.obnomex.logistica.ui.management.ManagementFilterChip
import br.com.obnomex.logistica.ui.management.managementMuted
import br.com.obnomex.logistica.ui.theme.logisticaTextFieldColors
import kotlinx.serialization.json.Json

/**
 * The occurrence choices shown as chips in step 2; a chip shows as selected only when
 * `uiState.occurrenceType` equals its exact text.
 */
internal val OCCURRENCE_TYPES = listOf("Extravio", "Avaria", "Entrega indevida", "Outro")

@Composable
fun HubPnrScreen(viewModel: HubPnrViewModel, onBack: () -> Unit) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val registeredPnrs by viewModel.registeredPnrs.collectAsStateWithLifecycle()
    // Tab index: 0 shows the new-occurrence form and 1 shows the registered list.
    var tab by remember { mutableIntStateOf(0) }
    // A single scroll state is passed to both tab columns, so the vertical offset carries over
    // when the user switches tabs.
    val scroll = rememberScrollState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        LogisticaTopAppBar(title = "Ocorrências", onBack = onBack)
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 20.dp)
                .padding(bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ManagementFilterChip(
                    text = "Nova",
                    selected = tab == 0,
                    onClick = { tab = 0 },
                )
                ManagementFilterChip(
                    text = "Registradas",
                    selected = tab == 1,
                    onClick = { tab = 1 },
                )
            }

            if (tab == 1) {
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(scroll),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // An empty list shows a one-line notice instead of cards.
                    if (registeredPnrs.isEmpty()) {
                        Text("Nenhuma ocorrência registrada nesta agência.", color = managementMuted)
                    } else {
                        registeredPnrs.forEach { pnr ->
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(
                                        MaterialTheme.colorScheme.surface,
                                        RoundedCornerShape(12.dp),
                                    )
                                    .padding(12.dp),
                            ) {
                                Text(pnr.packageCode, fontWeight = FontWeight.Bold)
                                Text("Status: ${pnr.status}", color = managementMuted, fontSize = 13.sp)
                                Text(pnr.reason, fontSize = 13.sp)
                                // A null result from `formatDateTime` is shown as a dash.
                                Text(
                                    text = "Aberta em ${DateFormatUtil.formatDateTime(pnr.openedAtEpochMs) ?: "—"}",
                                    color = managementMuted,
                                    fontSize = 12.sp,
                                )
                            }
                        }
                    }
                }
            } else {
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(scroll),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Every step value other than 1 gets the step-2 label, matching the `else`
                    // branch below.
                    Text(
                        text = if (uiState.step == 1) "Etapa 1 · Buscar entrega" else "Etapa 2 · Detalhes da ocorrência",
                        color = managementMuted,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                    )

                    if (uiState.step == 1) {
                        OutlinedTextField(
                            value = uiState.packageCode,
                            onValueChange = viewModel::onCodeChange,
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Código do pacote") },
                            keyboardOptions = packageCodeKeyboardOptions(),
                            singleLine = true,
                            colors = logisticaTextFieldColors(),
                        )
                        // Disabled while the view model reports busy, so a second tap cannot start
                        // an overlapping lookup.
                        Button(
                            onClick = viewModel::lookup,
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !uiState.isBusy,
                        ) { Text("Buscar") }
                    } else {
                        // In step 2 the context can still be null; the card is then skipped, and
                        // the open button below stays disabled.
                        uiState.context?.let { DeliveryContextCard(it) }
                        TextButton(onClick = viewModel::backToStep1) {
                            Text("Trocar pacote")
                        }

                        Text(
                            text = "Tipo",
                            color = managementMuted,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        // Own horizontal scroll, because the chips are laid out in one row and may
                        // not fit the screen width.
                        Row(
                            modifier = Modifier.horizontalScroll(rememberScrollState()),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            OCCURRENCE_TYPES.forEach { type ->
                                ManagementFilterChip(
                                    text = type,
                                    selected = uiState.occurrenceType == type,
                                    onClick = { viewModel.onOccurrenceTypeChange(type) },
                                )
                            }
                        }

                        OutlinedTextField(
                            value = uiState.reason,
                            onValueChange = viewModel::onReasonChange,
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Descrição") },
                            minLines = 2,
                            colors = logisticaTextFieldColors(),
                        )
                        OutlinedTextField(
                            value = uiState.productValueText,
                            onValueChange = viewModel::onProductValueChange,
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Valor do produto (R$)") },
                            singleLine = true,
                            colors = logisticaTextFieldColors(),
                        )
                        // The wording ties the reserve discount to the confirm action only, not to
                        // the open action.
                        Text(
                            text = "Abrir ocorrência não desconta a reserva. O desconto só ocorre ao confirmar.",
                            color = managementMuted,
                            fontSize = 12.sp,
                        )

                        // String?.equals returns false when the receiver is null, so a missing
                        // context or a null status gives false; "open" or "OPEN" both give true.
                        val pnrOpen = uiState.context?.pnrStatus.equals("OPEN", ignoreCase = true)
                        // Enabled only when not busy, a context is loaded and no PNR is open; once
                        // the context reports OPEN this button is disabled and the confirm button
                        // appears instead.
                        Button(
                            onClick = viewModel::openPnr,
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !uiState.isBusy && uiState.context != null && !pnrOpen,
                        ) { Text("Registrar abertura de PNR") }

                        val pnrId = uiState.context?.pnrId
                        // Confirm needs both an OPEN status and an id, so an OPEN status without a
                        // `pnrId` shows no confirm button.
                        if (pnrOpen && pnrId != null) {
                            Button(
                                onClick = viewModel::confirmPnr,
                                modifier = Modifier.fillMaxWidth(),
                                enabled = !uiState.isBusy,
                            ) { Text("Confirmar ocorrência (desconto)") }
                        }
                    }

                    // The message line is rendered under both steps and uses the error color
                    // whenever `isError` is set.
                    Text(
                        text = uiState.message,
                        color = if (uiState.isError) {
                            MaterialTheme.colorScheme.error
                        } else {
                            MaterialTheme.colorScheme.onBackground
                        },
                    )
                }
            }
        }
    }
}

/**
 * Card summarizing the looked-up delivery: package code, responsible driver, delivery time,
 * recipient name, the recipient CPF line built by `PrivacyMasks.cpfLine`, and the PNR line when
 * the delivery already has one.
 */
@Composable
private fun DeliveryContextCard(dto: PackageDeliveryContextDto) {
    // Metadata that is absent or fails to decode gives a null meta, and every field read from it
    // then falls back to a dash or to the masked CPF line's own null handling. The delivery's
    // metadata carries more keys (source, reason, driverId) than the two read here.
    val meta = dto.deliveryMetadataJson?.let {
        runCatching {
            // `ignoreUnknownKeys` lets the extra keys pass; without it decoding would throw, and
            // runCatching would turn every such payload into a null meta.
            Json { ignoreUnknownKeys = true }.decodeFromString<DeliveryMeta>(it)
        }.getOrNull()
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(14.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(
            text = "Pacote ${dto.packageCode}",
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        // Falls back from the driver's name to the driver id, then to a dash.
        Text(
            text = "Responsável: ${dto.driverName ?: dto.driverId ?: "—"}",
            color = MaterialTheme.colorScheme.onSurface,
        )
        // The UTC timestamp text goes through `formatWhen`; a missing timestamp shows a dash.
        Text(
            text = "Entregue em: ${dto.deliveredAtUtc?.let { formatWhen(it) } ?: "—"}",
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.85f),
        )
        // `ifBlank { null }` makes an empty or whitespace-only name fall through to the dash, just
        // like a missing one.
        Text(
            text = "Recebedor: ${meta?.recipientName?.ifBlank { null } ?: "—"}",
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.85f),
        )
        // The masked CPF text comes entirely from `cpfLine`, which also gets the null case when
        // the metadata could not be read.
        Text(
            text = PrivacyMasks.cpfLine(meta?.recipientCpf),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.85f),
        )
        // The PNR line appears only when the delivery already has a PNR id.
        if (dto.pnrId != null) {
            Text(
                text = "PNR: ${dto.pnrStatus} (${dto.pnrId})",
                color = MaterialTheme.colorScheme.primary,
            )
        }
    }
}

/**
 * Parses the UTC text with `parseUtcEpochMs` and formats the result with `formatDateTime`; when
 * formatting returns null, the raw input string is shown unchanged rather than a dash.
 */
private fun formatWhen(raw: String): String {
    val epoch = DateFormatUtil.parseUtcEpochMs(raw)
    return DateFormatUtil.formatDateTime(epoch) ?: raw
}

@Composable
fun HubPnrRoute(
    financeRepository: FinanceRepository,
    syncRepository: SyncRepository,
    prefs: SessionPrefs,
    onBack: () -> Unit,
) {
    // `viewModel()` is scoped to the current ViewModelStoreOwner, so the factory runs only when no
    // instance exists yet; recompositions reuse the same view model and its state.
    val vm: HubPnrViewModel = viewModel(
        factory = HubPnrViewModel.Factory(financeRepository, syncRepository, prefs),
    )
    HubPnrScreen(vm, onBack)
}
