/*
 * Shows a multi-step route planner that moves through stops, profile comparison, delivery order
 * and a map, one step at a time. All data comes from the view model's uiState flow, and every
 * button sends an action back to the view model instead of changing local state. The step value
 * decides what the header says, where the back arrow leads and which body is drawn. Picked
 * screenshots go from the system picker to the view model for import. The MAP step is handled
 * first and replaces the whole layout, so the header and messages are only drawn for the other
 * three steps.
 */
package br.com.obnomex.logistica.ui.routing

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import br.com.obnomex.logistica.LogisticaApp
import br.com.obnomex.logistica.domain.routing.OptimizedRoute
import br.com.obnomex.logistica.domain.routing.RouteObjective
import br.com.obnomex.logistica.domain.routing.StopPoint
import br.com.obnomex.logistica.ui.common.safeStatusBar
import br.com.obnomex.logistica.util.NavigationIntentHelper
import java.util.Locale

/**
 * Dark content colour for text on the primary-coloured buttons, so labels stay readable on the
 * mint fill.
 */
private val MintOnDark = Color(0xFF0B1F1A)
/**
 * Internal so other screens in the module can reuse the same muted tone for secondary text, hints
 * and empty-state messages.
 */
internal val Muted = Color(0xFFB8C9C0)

@Composable
fun PlanRouteRoute(
    app: LogisticaApp,
    onBack: () -> Unit,
) {
    // The factory receives the app object so the view model can be built with its dependencies.
    // The instance is kept by the nearest ViewModelStoreOwner, so recomposition reuses it instead
    // of creating a new one.
    val viewModel: PlanRouteViewModel = viewModel(factory = PlanRouteViewModel.Factory(app))
    PlanRouteScreen(viewModel = viewModel, onBack = onBack)
}

@Composable
fun PlanRouteScreen(
    viewModel: PlanRouteViewModel,
    onBack: () -> Unit,
) {
    // Collection pauses while the lifecycle is below STARTED, so the screen reads the latest state
    // again when it comes back to the foreground.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // GetMultipleContents returns a list of content URIs, which is empty when the user cancels.
    // Only a non-empty pick reaches importPrints, and the context goes with it so the view model
    // can read the URIs.
    val pickImage = rememberLauncherForActivityResult(
        ActivityResultContracts.GetMultipleContents(),
    ) { uris ->
        if (uris.isNotEmpty()) viewModel.importPrints(uris, context)
    }

    // The map step draws only RouteMapStep and then returns, skipping the header column. If no
    // route is selected at that point, nothing is drawn at all.
    if (state.step == PlanRouteStep.MAP) {
        state.selected?.let { selected ->
            RouteMapStep(
                start = state.start,
                route = selected,
                onBack = { viewModel.backToOrder() },
            )
        }
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeStatusBar(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Back goes up one step: STOPS leaves the screen through onBack, while COMPARE and
            // ORDER call the view model to return to the previous step.
            IconButton(
                onClick = {
                    when (state.step) {
                        PlanRouteStep.STOPS -> onBack()
                        PlanRouteStep.COMPARE -> viewModel.backToStops()
                        PlanRouteStep.ORDER -> viewModel.backToCompare()
                        PlanRouteStep.MAP -> viewModel.backToOrder()
                    }
                },
            ) {
                Icon(Icons.Default.ArrowBack, contentDescription = "Voltar")
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = when (state.step) {
                        PlanRouteStep.STOPS -> "Planejar rota"
                        PlanRouteStep.COMPARE -> "Escolher perfil"
                        PlanRouteStep.ORDER -> "Ordem de entrega"
                        PlanRouteStep.MAP -> "Mapa da rota"
                    },
                    fontWeight = FontWeight.Bold,
                    fontSize = 20.sp,
                )
                // The zone name is shown on every non-map step, so the user can see which zone the
                // stops belong to.
                Text("Zona: ${state.zoneName}", color = Muted, fontSize = 13.sp)
            }
        }

        // An import preview takes priority over the busy spinner, so if both are set only the
        // preview panel appears until it is dismissed.
        val preview = state.importPreview
        if (preview != null) {
            ImportPreviewPanel(
                preview = preview,
                onDismiss = { viewModel.dismissImportPreview() },
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
            )
        } else if (state.busy) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }
        }

        // Error and message are independent, so both lines can show at once, with the error above
        // the message.
        state.error?.let {
            Text(
                it,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                color = MaterialTheme.colorScheme.error,
            )
        }
        state.message?.let {
            Text(
                it,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                color = Muted,
                fontSize = 13.sp,
            )
        }

        // Only one step body is composed at a time, chosen by state.step.
        when (state.step) {
            PlanRouteStep.STOPS -> StopsStep(
                zoneName = state.zoneName,
                stops = state.stops,
                onDemo = { viewModel.loadDemoStops() },
                onImport = { pickImage.launch("image/*") },
                onClear = { viewModel.clearStops() },
                onRemove = { viewModel.removeStop(it) },
                onCompare = { viewModel.compareProfiles() },
                enabled = !state.busy,
            )
            PlanRouteStep.COMPARE -> CompareStep(
                profiles = state.comparison?.profiles.orEmpty(),
                onSelect = { viewModel.selectProfile(it) },
            )
            PlanRouteStep.ORDER -> OrderStep(
                selected = state.selected,
                saved = state.savedRouteId != null,
                onMoveUp = { index -> if (index > 0) viewModel.moveStop(index, index - 1) },
                onMoveDown = { index ->
                    val last = (state.selected?.orderedStops?.size ?: 0) - 1
                    if (index < last) viewModel.moveStop(index, index + 1)
                },
                onSave = { viewModel.savePlan() },
                onOpenMap = { viewModel.openMap() },
                onNavigateNext = {
                    state.selected?.orderedStops?.firstOrNull()?.let {
                        NavigationIntentHelper.openNavigation(context, it)
                    }
                },
            )
            // Unreachable in practice because the map step returned earlier, but the when still
            // has to list every step.
            PlanRouteStep.MAP -> Unit
        }
    }
}

/**
 * Lets the user build the stop list by importing screenshots or loading demo stops, then review,
 * remove or clear stops before asking for route profiles.
 */
@Composable
private fun StopsStep(
    zoneName: String,
    stops: List<StopPoint>,
    onDemo: () -> Unit,
    onImport: () -> Unit,
    onClear: () -> Unit,
    onRemove: (String) -> Unit,
    onCompare: () -> Unit,
    enabled: Boolean,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            OutlinedButton(
                onClick = onImport,
                modifier = Modifier
                    .weight(1f)
                    .semantics { contentDescription = "Importar prints" },
                enabled = enabled,
            ) {
                Icon(Icons.Default.Add, null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
                Text("Importar prints")
            }
            OutlinedButton(
                onClick = onDemo,
                modifier = Modifier
                    .weight(1f)
                    .semantics { contentDescription = "Carregar pontos demo" },
                enabled = enabled,
            ) {
                Text("Pontos demo")
            }
        }
        Text(
            "Zona: $zoneName. Cada print alinha a digital nas ruas da cidade; o mesmo nº em fotos diferentes vira o mesmo ponto (coerência).",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            color = Muted,
            fontSize = 12.sp,
        )

        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (stops.isEmpty()) {
                item {
                    Text(
                        "Importe prints na zona atual ou use os pontos demo para gerar perfis de rota.",
                        color = Muted,
                    )
                }
            } else {
                // Item keys come from the external stop number when present, otherwise from the
                // position (for example "idx-4"), so rows with a number keep their identity when
                // stops above them are removed.
                itemsIndexed(
                    stops,
                    key = { index, stop -> stop.externalStopNumber ?: "idx-$index" },
                ) { index, stop ->
                    StopRow(
                        index = index,
                        stop = stop,
                        onRemove = { onRemove(stop.id) },
                    )
                }
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Limpar only appears when there is something to clear.
            if (stops.isNotEmpty()) {
                TextButton(onClick = onClear, enabled = enabled) { Text("Limpar") }
            }
            Button(
                onClick = onCompare,
                modifier = Modifier
                    .weight(1f)
                    .height(52.dp)
                    .semantics { contentDescription = "Gerar perfis de rota" },
                enabled = enabled && stops.isNotEmpty(),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MintOnDark,
                ),
            ) {
                Text("Gerar 3 perfis de rota")
            }
        }
    }
}

/**
 * One stop row: a round badge with its number, its label and address line, and a delete button.
 */
@Composable
private fun StopRow(index: Int, stop: StopPoint, onRemove: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.2f)),
            contentAlignment = Alignment.Center,
        ) {
            // Falls back to the zero-based position, so the third stop without an external number
            // shows "2".
            Text(
                text = stop.externalStopNumber ?: index.toString(),
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                fontSize = 12.sp,
            )
        }
        Spacer(Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(stop.label, fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
            // Missing parts are dropped before joining. For example, address "Rua A" with no
            // postal code gives "Rua A", and both null gives an empty string, which hides the
            // line.
            val sub = listOfNotNull(stop.address, stop.postalCode).joinToString(" · ")
            if (sub.isNotBlank()) {
                Text(sub, color = Muted, fontSize = 12.sp)
            }
        }
        IconButton(onClick = onRemove) {
            Icon(Icons.Default.Delete, contentDescription = "Remover parada")
        }
    }
}

/**
 * Lists the computed profiles under a header. Tapping a card passes only that profile's objective
 * back, and the view model resolves which route becomes selected.
 */
@Composable
private fun CompareStep(
    profiles: List<OptimizedRoute>,
    onSelect: (RouteObjective) -> Unit,
) {
    LazyColumn(
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Text("Escolha um perfil de rota", fontWeight = FontWeight.SemiBold)
        }
        itemsIndexed(profiles) { _, profile ->
            ProfileCard(profile = profile, onClick = { onSelect(profile.objective) })
        }
    }
}

/**
 * The whole card is one tap target. The clip comes before the background and border so both follow
 * the rounded corners, and clickable comes before padding so the padded area also reacts to taps.
 * Distance, duration and stop count sit in chips.
 */
@Composable
internal fun ProfileCard(profile: OptimizedRoute, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surface)
            .border(
                1.dp,
                MaterialTheme.colorScheme.primary.copy(alpha = 0.35f),
                RoundedCornerShape(16.dp),
            )
            .clickable(onClick = onClick)
            .padding(16.dp)
            .semantics { contentDescription = "Perfil ${profile.objective.displayName}" },
    ) {
        Text(profile.objective.displayName, fontWeight = FontWeight.Bold, fontSize = 18.sp)
        Text(profile.objective.shortHint, color = Muted, fontSize = 13.sp)
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            StatChip("${formatKm(profile.totalDistanceKm)} km")
            StatChip("${formatMin(profile.totalDurationMin)} min")
            StatChip("${profile.orderedStops.size} paradas")
        }
        Spacer(Modifier.height(8.dp))
        Text(
            "Toque para usar esta ordem →",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Small tinted label used for the distance, duration and stop-count figures on a profile card.
 */
@Composable
private fun StatChip(text: String) {
    Text(
        text,
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f))
            .padding(horizontal = 10.dp, vertical = 6.dp),
        fontWeight = FontWeight.Medium,
        fontSize = 13.sp,
    )
}

/**
 * Shows the chosen route's stops in order with up/down controls, plus buttons to open the map,
 * save the order and start navigation. Nothing is drawn when no route is selected.
 */
@Composable
private fun OrderStep(
    selected: OptimizedRoute?,
    saved: Boolean,
    onMoveUp: (Int) -> Unit,
    onMoveDown: (Int) -> Unit,
    onSave: () -> Unit,
    onOpenMap: () -> Unit,
    onNavigateNext: () -> Unit,
) {
    if (selected == null) return
    Column(modifier = Modifier.fillMaxSize()) {
        // Summary line, for example "Rápida · 12.3 km · 43 min", using the same formatting as the
        // profile cards.
        Text(
            "${selected.objective.displayName} · ${formatKm(selected.totalDistanceKm)} km · ${formatMin(selected.totalDurationMin)} min",
            modifier = Modifier.padding(horizontal = 16.dp),
            color = Muted,
            fontSize = 13.sp,
        )
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            val stops = selected.orderedStops
            itemsIndexed(
                stops,
                key = { index, stop -> stop.externalStopNumber ?: "idx-$index" },
            ) { index, stop ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Positions are shown one-based, so index 0 appears as "1.".
                    Text("${index + 1}. ${stop.label}", modifier = Modifier.weight(1f))
                    // The up button is disabled on the first row and the down button on the last,
                    // so moves never leave the list's bounds.
                    IconButton(onClick = { onMoveUp(index) }, enabled = index > 0) {
                        Icon(Icons.Default.KeyboardArrowUp, contentDescription = "Subir")
                    }
                    IconButton(onClick = { onMoveDown(index) }, enabled = index < stops.lastIndex) {
                        Icon(Icons.Default.KeyboardArrowDown, contentDescription = "Descer")
                    }
                }
            }
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Button(
                onClick = onOpenMap,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .semantics { contentDescription = "Abrir mapa da rota" },
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MintOnDark,
                ),
            ) {
                Text("Ver no mapa")
            }
            // After a successful save the button stays disabled and its label changes, preventing
            // a second save of the same plan.
            Button(
                onClick = onSave,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .semantics { contentDescription = "Salvar plano" },
                enabled = !saved,
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MintOnDark,
                ),
            ) {
                Text(
                    if (saved) "Plano salvo" else "Usar esta ordem ao carregar",
                    fontWeight = FontWeight.Bold,
                )
            }
            // Hands the first stop to NavigationIntentHelper, which opens navigation outside this
            // screen.
            TextButton(onClick = onNavigateNext, modifier = Modifier.fillMaxWidth()) {
                Text("Navegar até a primeira parada")
            }
        }
    }
}

/**
 * Locale.US keeps a dot as the decimal separator whatever the device locale. One decimal place, so
 * 12.34 becomes "12.3".
 */
private fun formatKm(km: Double): String = String.format(Locale.US, "%.1f", km)

/**
 * Rounds to whole minutes with no decimals, so 42.6 becomes "43".
 */
private fun formatMin(min: Double): String = String.format(Locale.US, "%.0f", min)
