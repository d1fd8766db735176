/*
 * Shows a hub's package inventory: it collects the view model's package state, driver list,
 * snackbar message and timeline, filters the packages, groups them by who holds them, and lists
 * them with a summary, search field and filter chips. Row callbacks only store a package code in
 * local state, and a non-null code opens the matching dialog, whose confirm button calls the view
 * model and clears the code. groupByCustody orders the groups as agency, then one per driver
 * sorted by name, then the rest. HubInventoryRoute builds the view model from the two
 * repositories, starts a forced sync once per composition entry, and then draws the screen.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import br.com.obnomex.logistica.data.local.entity.PackageEntity
import br.com.obnomex.logistica.data.repository.HubInventoryGroup
import br.com.obnomex.logistica.data.repository.PackageRepository
import br.com.obnomex.logistica.data.repository.SyncRepository
import br.com.obnomex.logistica.domain.hub.HubInventoryFilter
import br.com.obnomex.logistica.domain.hub.HubInventoryFilterLogic
import br.com.obnomex.logistica.ui.common.packageCodeKeyboardOptions
import br.com.obnomex.logistica.ui.common.safeStatusBar
import br.com.obnomex.logistica.ui.management.managementMuted
import br.com.obnomex.logistica.ui.theme.logisticaTextFieldColors
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import br.com.obnomex.logistica.R
import br.com.obnomex.logistica.ui.common.LogisticaTopAppBar
import br.com.obnomex.logistica.ui.management.ManagementFilterChip
import java.util.Locale

@Composable
fun HubInventoryScreen(
    viewModel: HubInventoryViewModel,
    onBack: () -> Unit,
) {
    // Lifecycle-aware collection stops gathering these flows while the screen is below the started
    // state, so no state is pushed to a hidden screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val message by viewModel.snackbar.collectAsStateWithLifecycle()
    val drivers by viewModel.drivers.collectAsStateWithLifecycle()
    val timeline by viewModel.timeline.collectAsStateWithLifecycle()
    val snackbarHost = remember { SnackbarHostState() }
    // Each confirm* holds the code of the package waiting for confirmation, and null keeps its
    // dialog hidden. So at most one package per action can be pending at a time.
    var confirmRelease by remember { mutableStateOf<String?>(null) }
    var confirmDelete by remember { mutableStateOf<String?>(null) }
    var confirmCancelDelivery by remember { mutableStateOf<String?>(null) }
    // The assign dialog opens either through showAssignDialog, where the code is typed into
    // assignDialogCode, or through selectedPackageCode, set from a row, which fixes the code and
    // makes the field read-only.
    var showAssignDialog by remember { mutableStateOf(false) }
    var assignDialogCode by remember { mutableStateOf("") }
    var selectedDriverId by remember { mutableStateOf<String?>(null) }
    var selectedPackageCode by remember { mutableStateOf<String?>(null) }
    var searchQuery by remember { mutableStateOf("") }
    var activeFilter by remember { mutableStateOf(HubInventoryFilter.ALL) }

    // Base da tela: pendentes; se o filtro "Entregues" estiver ativo, usa a lista de entregues.
    val basePackages = if (activeFilter == HubInventoryFilter.DELIVERED) uiState.delivered else uiState.pending
    // Summary counts always come from the pending list, so search text and the active chip never
    // change them. The cache is rebuilt only when the pending list instance changes.
    val summary = remember(uiState.pending) { HubInventoryFilterLogic.summarize(uiState.pending) }
    // Destructuring takes the counts in the order agency, driver, awaiting, so the summary type
    // must expose them as its first three components.
    val (agencyCount, driverCount, awaitingCount) = summary
    val hasDelivered = uiState.delivered.isNotEmpty()
    // The "Entregues" chip is offered only while at least one delivered package exists. Every
    // other filter entry is always shown.
    val visibleFilters = remember(hasDelivered) {
        HubInventoryFilter.entries.filter { it != HubInventoryFilter.DELIVERED || hasDelivered }
    }
    // A package is kept only if it passes both the chip filter and the search text. This runs over
    // either the pending or the delivered list, as chosen above.
    val filtered = remember(basePackages, activeFilter, searchQuery) {
        basePackages.filter {
            HubInventoryFilterLogic.matches(it, activeFilter) &&
                HubInventoryFilterLogic.matchesQuery(it, searchQuery)
        }
    }
    // drivers is a list of id-to-name pairs. If an id repeats, toMap keeps the last name given for
    // it.
    val driverNameMap = remember(drivers) { drivers.toMap() }
    val groups = remember(filtered, driverNameMap) { groupByCustody(filtered, driverNameMap) }

    // Keyed on the message, so a new text cancels the running effect and starts a fresh one.
    // Clearing afterwards resets the message to null, which lets the same text trigger a snackbar
    // again later.
    LaunchedEffect(message) {
        message?.let {
            snackbarHost.showSnackbar(it)
            viewModel.clearSnackbar()
        }
    }

    // A non-null timeline shows the chronology dialog, and dismissing it asks the view model to
    // clear the timeline, which hides the dialog on the next recomposition.
    timeline?.let { t ->
        PackageChronologyDialog(
            code = t.code,
            events = t.events,
            actorNames = t.actorNames,
            onDismiss = viewModel::clearTimeline,
        )
    }

    // Confirming calls releaseCustody before clearing the code, so the dialog closes in the same
    // click that starts the action. The delete and cancel-delivery dialogs below follow the same
    // pattern.
    confirmRelease?.let { code ->
        AlertDialog(
            onDismissRequest = { confirmRelease = null },
            title = { Text("Devolver à agência?") },
            text = {
                Text(
                    "O pacote $code volta à custódia da agência e sai do motorista.",
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.releaseCustody(code)
                    confirmRelease = null
                }) { Text("Confirmar") }
            },
            dismissButton = {
                TextButton(onClick = { confirmRelease = null }) { Text("Cancelar") }
            },
        )
    }

    confirmDelete?.let { code ->
        AlertDialog(
            onDismissRequest = { confirmDelete = null },
            title = { Text("Excluir do sistema?") },
            text = {
                Text(
                    "O pacote $code será removido do inventário desta agência. " +
                        "Use só para bip errado ou pacote que não deveria existir.",
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.removeFromAgency(code)
                    confirmDelete = null
                }) { Text("Excluir") }
            },
            dismissButton = {
                TextButton(onClick = { confirmDelete = null }) { Text("Cancelar") }
            },
        )
    }

    confirmCancelDelivery?.let { code ->
        AlertDialog(
            onDismissRequest = { confirmCancelDelivery = null },
            title = { Text("Cancelar entrega?") },
            text = {
                Text(
                    "O pacote $code voltará como não entregue e o ganho/reserva dessa entrega serão removidos.",
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.cancelDelivery(code)
                    confirmCancelDelivery = null
                }) { Text("Cancelar entrega") }
            },
            dismissButton = {
                TextButton(onClick = { confirmCancelDelivery = null }) { Text("Manter") }
            },
        )
    }

    // The row path resets selectedDriverId to null before opening. The typed-code path keeps
    // whatever driver was chosen before, including one picked through HubInventoryActions.
    if (showAssignDialog || selectedPackageCode != null) {
        // Copying the code into a local val lets the lambdas below use one stable value and
        // smart-cast it, instead of rereading the mutable state.
        val targetCode = selectedPackageCode
        AlertDialog(
            onDismissRequest = {
                showAssignDialog = false
                selectedPackageCode = null
            },
            title = { Text("Atribuir pacote") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(
                        "A custódia passa imediatamente para o motorista selecionado.",
                        color = managementMuted,
                        fontSize = 13.sp,
                    )
                    // When a row supplied the code, the field shows that code, is disabled and
                    // ignores edits. Otherwise it edits assignDialogCode directly.
                    OutlinedTextField(
                        value = targetCode ?: assignDialogCode,
                        onValueChange = { if (targetCode == null) assignDialogCode = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Código do pacote") },
                        enabled = targetCode == null,
                        singleLine = true,
                        keyboardOptions = packageCodeKeyboardOptions(),
                        colors = logisticaTextFieldColors(),
                    )
                    // The confirm button needs both a selected driver and a code that is fixed or
                    // non-blank. For example, with driver "d1" selected and a typed code of only
                    // spaces, it stays disabled.
                    Text("Motorista", fontWeight = FontWeight.SemiBold)
                    if (drivers.isEmpty()) {
                        Text(
                            "Nenhum motorista ativo. Cadastre em Motoristas.",
                            color = MaterialTheme.colorScheme.error,
                            fontSize = 13.sp,
                        )
                    } else {
                        // Selection is a plain clickable Text rather than a radio button. The
                        // chosen row gets a check-mark prefix and the primary color.
                        drivers.forEach { (id, name) ->
                            val isSelected = selectedDriverId == id
                            Text(
                                text = if (isSelected) "✓ $name" else name,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable { selectedDriverId = id }
                                    .padding(vertical = 6.dp),
                                color = if (isSelected) {
                                    MaterialTheme.colorScheme.primary
                                } else {
                                    MaterialTheme.colorScheme.onSurface
                                },
                            )
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(
                    enabled = selectedDriverId != null &&
                        (targetCode != null || assignDialogCode.isNotBlank()),
                    onClick = {
                        val code = targetCode ?: assignDialogCode
                        selectedDriverId?.let { viewModel.assignToDriver(code, it) }
                        showAssignDialog = false
                        selectedPackageCode = null
                    },
                ) { Text("Atribuir") }
            },
            dismissButton = {
                TextButton(onClick = {
                    showAssignDialog = false
                    selectedPackageCode = null
                }) { Text("Cancelar") }
            },
        )
    }

    // The list takes all height left over by its weight, so the snackbar host always sits below it
    // instead of scrolling away.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeStatusBar(),
    ) {
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // These fixed items have no keys, so their position in the list identifies them. The
            // keyed group items follow them.
            item { HubInventoryHeader(onBack) }
            item { HubSyncNotice() }
            item { HubInventorySummary(agencyCount, driverCount, awaitingCount, uiState) }
            item { HubInventorySearch(searchQuery) { searchQuery = it } }
            item { HubInventoryFilters(visibleFilters, activeFilter) { activeFilter = it } }
            item {
                // The assign code and driver selection are hoisted here and shared with the
                // dialog, so a code typed in the actions area pre-fills the dialog's field.
                HubInventoryActions(
                    viewModel = viewModel,
                    assignDialogCode = assignDialogCode,
                    onAssignCodeChange = { assignDialogCode = it },
                    selectedDriverId = selectedDriverId,
                    onSelectDriver = { selectedDriverId = it },
                    onOpenAssignDialog = { showAssignDialog = true },
                )
            }
            // Each filtered package lands in exactly one group, so groups is empty exactly when
            // filtered is empty, and this check covers both.
            if (filtered.isEmpty()) {
                item { HubInventoryEmpty(uiState) }
            } else {
                // Header keys get the "hdr-" prefix and package rows use the package id. Lazy list
                // keys must be unique, and a package appears in only one group.
                groups.forEach { group ->
                    item(key = "hdr-${group.key}") { HubInventoryGroupHeader(group) }
                    // onViewChrono goes straight to the view model with no confirmation, because
                    // opening the timeline changes no data.
                    items(group.packages, key = { it.id }) { pkg ->
                        HubInventoryPackageRow(
                            pkg = pkg,
                            onReleaseToAgency = { confirmRelease = it },
                            onAssignToDriver = {
                                selectedPackageCode = it
                                selectedDriverId = null
                            },
                            onDeleteFromSystem = { confirmDelete = it },
                            onViewChrono = viewModel::openChronology,
                            onCancelDelivery = { confirmCancelDelivery = it },
                        )
                    }
                }
            }
            // Logo institucional ao final da lista — visível mesmo sem pacotes.
            item { ObnomexDecorativeLogoLarge() }
        }
        // The snackbar is shown through the host state created above, and only the LaunchedEffect
        // drives it.
        SnackbarHost(
            hostState = snackbarHost,
            modifier = Modifier.padding(8.dp),
        )
    }
}

/**
 * Top bar with the fixed title; the back action is passed through unchanged.
 */
@Composable
private fun HubInventoryHeader(onBack: () -> Unit) {
    LogisticaTopAppBar(title = "Inventário", onBack = onBack)
}

/**
 * Static note only; the sync itself is started in HubInventoryRoute.
 */
@Composable
private fun HubSyncNotice() {
    Text(
        "Sincroniza ao abrir a tela, se houver conexão.",
        color = managementMuted,
        fontSize = 12.sp,
    )
}

/**
 * uiState is passed only for its delivered count, while the other three figures come from the
 * pending-list summary.
 */
@Composable
private fun HubInventorySummary(
    agencyCount: Int,
    driverCount: Int,
    awaitingCount: Int,
    uiState: HubInventoryUiState,
) {
    // All four pills take weight 1f, so they split the row width evenly whatever their numbers
    // are.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        SummaryPill("Na agência", agencyCount.toString(), Modifier.weight(1f))
        SummaryPill("Com motorista", driverCount.toString(), Modifier.weight(1f))
        SummaryPill("Aguardando", awaitingCount.toString(), Modifier.weight(1f))
        SummaryPill("Entregues", uiState.delivered.size.toString(), Modifier.weight(1f))
    }
}

@Composable
private fun HubInventorySearch(query: String, onQueryChange: (String) -> Unit) {
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Buscar código") },
        singleLine = true,
        keyboardOptions = packageCodeKeyboardOptions(),
        colors = logisticaTextFieldColors(),
    )
}

/**
 * Each chip reports its own entry back through onSelect, and the caller stores it as the active
 * filter.
 */
@Composable
private fun HubInventoryFilters(
    filters: List<HubInventoryFilter>,
    active: HubInventoryFilter,
    onSelect: (HubInventoryFilter) -> Unit,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The when is used as an expression over the enum, so adding an entry without a label here
        // fails to compile.
        filters.forEach { filter ->
            ManagementFilterChip(
                text = when (filter) {
                    HubInventoryFilter.ALL -> "Todos"
                    HubInventoryFilter.DELIVERED -> "Entregues"
                },
                selected = filter == active,
                onClick = { onSelect(filter) },
            )
        }
    }
}

/**
 * Decorative launcher image at reduced alpha with no content description, so accessibility
 * services skip it.
 */
@Composable
private fun ObnomexDecorativeLogoLarge() {
    Box(Modifier.fillMaxWidth().padding(vertical = 24.dp), contentAlignment = Alignment.Center) {
        Image(
            painter = painterResource(R.drawable.ic_launcher_foreground),
            contentDescription = null,
            modifier = Modifier.size(96.dp).alpha(0.35f),
        )
    }
}

/**
 * The caller's modifier goes first, so the weight it passes applies before the background and
 * padding.
 */
@Composable
private fun SummaryPill(title: String, value: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp))
            .padding(10.dp),
    ) {
        Text(title, color = managementMuted, fontSize = 11.sp)
        Text(value, fontWeight = FontWeight.Bold, fontSize = 18.sp)
    }
}

/**
 * Rótulo de quem está com o pacote. ENTREGUE tem precedência sobre o tipo de custódia.
 */
private fun custodyLabel(pkg: PackageEntity, driverNames: Map<String, String>): String = when {
    pkg.state == "ENTREGUE" -> "Entregue"
    pkg.currentCustodianType == "AGENCY" -> "Na agência"
    // A driver whose id is missing or maps to a blank name falls back to the generic label. For
    // example, id "d1" mapped to "" gives "Com motorista", and "Ana" gives "Com Ana".
    pkg.currentCustodianType == "DRIVER" ->
        driverNames[pkg.currentCustodianId.orEmpty()]?.takeIf { it.isNotBlank() }?.let { "Com $it" }
            ?: "Com motorista"
    else -> "Aguardando ação"
}

/**
 * Agrupa por custódia: agência primeiro, depois um bloco por motorista (ordenado por nome),
 * os demais por último.
 */
private fun groupByCustody(
    packages: List<PackageEntity>,
    driverNames: Map<String, String>,
): List<HubInventoryGroup> {
    // Grouping looks only at the custodian type and ignores state, so a delivered package still
    // joins the group of whoever holds it.
    val agency = packages.filter { it.currentCustodianType == "AGENCY" }
    // The sort key is the lowercased driver name, and the raw id is used when no name is known.
    // Two drivers whose lowercased names match are ordered by their raw id, so each keeps its own
    // entry and group. A null custodian id becomes the empty string, so every such package shares
    // one driver group.
    val driverGroups = packages
        .filter { it.currentCustodianType == "DRIVER" }
        .groupBy { it.currentCustodianId.orEmpty() }
        .toSortedMap(
            compareBy<String> { driverId ->
                driverNames[driverId]?.lowercase(Locale.ROOT) ?: driverId
            }.thenBy { it },
        )
    // Packages with a null or any other custodian type all go to the final group.
    val other = packages.filter {
        it.currentCustodianType != "AGENCY" && it.currentCustodianType != "DRIVER"
    }
    // Empty agency and other groups are left out, and driver groups exist only for drivers who
    // hold at least one package, so no group is ever empty.
    return buildList {
        if (agency.isNotEmpty()) {
            add(HubInventoryGroup("agency", "Agência", "", agency))
        }
        // The title falls back to "Motorista" for an unknown or blank name. For example, "Ana"
        // gives "Ana (motorista)" with key "driver-d7", and a null id gives the key "driver-".
        driverGroups.forEach { (driverId, packagesOfDriver) ->
            add(
                HubInventoryGroup(
                    key = "driver-$driverId",
                    title = "${driverNames[driverId]?.takeIf { it.isNotBlank() } ?: "Motorista"} (motorista)",
                    subtitle = "",
                    packages = packagesOfDriver,
                ),
            )
        }
        if (other.isNotEmpty()) {
            add(HubInventoryGroup("other", "Aguardando", "", other))
        }
    }
}

/**
 * Entry point that wires the repositories into the view model and leaves rendering to
 * HubInventoryScreen.
 */
@Composable
fun HubInventoryRoute(
    repository: PackageRepository,
    syncRepository: SyncRepository,
    onBack: () -> Unit,
) {
    // viewModel() returns the instance kept by the current ViewModelStoreOwner, so the factory is
    // used only the first time and state survives recomposition and configuration changes.
    val viewModel: HubInventoryViewModel = viewModel(
        factory = HubInventoryViewModel.Factory(repository, syncRepository),
    )
    // Sincroniza ao abrir a tela, se houver conexão.
    androidx.compose.runtime.LaunchedEffect(Unit) { syncRepository.syncIfOnline(force = true) }
    // The sync runs alongside the screen rather than before it, so whatever is already stored is
    // shown right away.
    HubInventoryScreen(viewModel = viewModel, onBack = onBack)
}
