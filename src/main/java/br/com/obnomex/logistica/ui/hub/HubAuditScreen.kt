/*
 * Drives a stock audit screen for one agency. The screen has two modes, chosen by the view model's
 * conferenceActive flag. The idle mode shows how many packages are waiting and offers a code
 * lookup, whose result can lead to cancelling a delivery or deleting a package after a
 * confirmation dialog. The active mode is a camera scanning layout that reports progress,
 * divergences and the last code read. All data comes from the view model's state and snackbar
 * flows, and every user action goes back to it as a method call. The screen itself keeps only
 * dialog visibility and the search text, and resets the view model session when it is entered and
 * when it is left.
 */
package br.com.obnomex.logistica.ui.hub

import android.Manifest
import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.BorderStroke
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import br.com.obnomex.logistica.data.repository.PackageRepository
import br.com.obnomex.logistica.data.repository.SyncRepository
import br.com.obnomex.logistica.ui.common.LogisticaTopAppBar
import br.com.obnomex.logistica.ui.common.packageCodeKeyboardOptions
import br.com.obnomex.logistica.ui.common.safeStatusBar
import br.com.obnomex.logistica.ui.management.managementMuted
import br.com.obnomex.logistica.ui.scan.CameraBarcodeScanner
import br.com.obnomex.logistica.ui.scan.ManualCodeEntryDialog
import br.com.obnomex.logistica.ui.scan.ScanFlash
import br.com.obnomex.logistica.ui.scan.ScanScreenHeader
import br.com.obnomex.logistica.ui.theme.logisticaTextFieldColors
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState

/**
 * Used for the SUCCESS scan flash and for the heading of the conferred list.
 */
private val Green = Color(0xFF1B8A5A)

/**
 * Used for the DUPLICATE scan flash, the divergences heading and the "already conferred" badge.
 */
private val Orange = Color(0xFFE67E22)

/**
 * Stateless about the audit itself: it reads HubAuditUiState and only keeps transient UI flags
 * locally. Dialogs are declared before the main `when`, so they appear over whichever mode is
 * showing. A non-null confirm code means its dialog is open, and setting it back to null closes
 * it.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun HubAuditScreen(
    viewModel: HubAuditViewModel,
    onBack: () -> Unit
) {
    // Lifecycle-aware collection stops reading the flow while the screen is below STARTED, so
    // scans and lookups that finish in the background only show up after the screen returns.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // A non-null value is a pending one-shot message that the view model holds until clearSnackbar
    // is called.
    val snackbarMessage by viewModel.snackbar.collectAsStateWithLifecycle()
    // Read both before starting a conference and inside the conference layout, so camera access
    // can be granted from either mode.
    val cameraPermission = rememberPermissionState(Manifest.permission.CAMERA)
    var packageCodeSearch by remember { mutableStateOf("") }
    var showManualCodeDialog by remember { mutableStateOf(false) }
    var confirmCancelDelivery by remember { mutableStateOf<String?>(null) }
    var confirmDeletePackage by remember { mutableStateOf<String?>(null) }
    var showChecklistSheet by remember { mutableStateOf(false) }
    // Plain remember state: these flags and the search text are lost on a configuration change,
    // unlike sessionStarted below.
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on the message, so a new text restarts the effect. showSnackbar suspends until the
    // snackbar is dismissed or times out, so the message is cleared only after it has been shown.
    // The clear sets the key to null, and that run does nothing.
    LaunchedEffect(snackbarMessage) {
        snackbarMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearSnackbar()
        }
    }

    // Confirming calls cancelDelivery before closing the dialog, so the code captured by this
    // lambda is still the one the user saw in the text.
    confirmCancelDelivery?.let { code ->
        AlertDialog(
            onDismissRequest = { confirmCancelDelivery = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.cancelDelivery(code)
                        confirmCancelDelivery = null
                    }
                ) { Text("Voltar para aguardando") }
            },
            dismissButton = {
                TextButton(onClick = { confirmCancelDelivery = null }) { Text("Cancelar") }
            },
            title = { Text("Voltar entrega?") },
            text = {
                Text(
                    "O pacote $code voltará como não entregue (custódia do motorista ou da agência) e o ganho/reserva dessa entrega serão removidos."
                )
            },
        )
    }

    // Same pattern as the cancel dialog, but confirming removes the package from this agency's
    // inventory through removeFromAgency.
    confirmDeletePackage?.let { code ->
        AlertDialog(
            onDismissRequest = { confirmDeletePackage = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.removeFromAgency(code)
                        confirmDeletePackage = null
                    }
                ) { Text("Excluir do inventário") }
            },
            dismissButton = {
                TextButton(onClick = { confirmDeletePackage = null }) { Text("Cancelar") }
            },
            title = { Text("Excluir pacote?") },
            text = {
                Text(
                    "O pacote $code será removido do inventário desta agência. Use só para bip errado ou pacote que não deveria existir."
                )
            },
        )
    }

    // Keyed on Unit and guarded by a saved flag, so the session is reset once per visit, not on
    // every recomposition or activity recreation; a conference left active by an earlier visit
    // would otherwise reopen straight into the camera layout.
    val activity = LocalContext.current as? Activity
    // rememberSaveable lets the flag survive activity recreation, so a rotation in the middle of a
    // conference does not start it over.
    var sessionStarted by rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        if (!sessionStarted) {
            viewModel.resetSession()
            sessionStarted = true
        }
    }
    // Clearing the session again on dispose means leaving the screen by any route (system back,
    // navigation pop, configuration-free exit) never leaves a half-finished conference in the view
    // model for the next visit; the first effect covers entering, this one covers leaving. A
    // configuration change keeps the session.
    DisposableEffect(Unit) {
        onDispose {
            // If there is no Activity, the comparison with true still holds (null != true), so the
            // session is reset in that case too.
            if (activity?.isChangingConfigurations != true) viewModel.resetSession()
        }
    }

    // Shown only while a conference is active; if the conference ends with the flag still set, the
    // dialog hides itself. A typed code goes through the same onRawScan path as a camera read,
    // tagged with the source "MANUAL", so duplicate and divergence handling match.
    ManualCodeEntryDialog(
        visible = showManualCodeDialog && state.conferenceActive,
        isProcessing = false,
        errorMessage = null,
        onDismiss = { showManualCodeDialog = false },
        onConfirmRaw = { code ->
            viewModel.onRawScan(code, "MANUAL")
            showManualCodeDialog = false
        },
    )

    // Also gated on conferenceActive, so a checklist left open cannot appear over the idle mode.
    if (showChecklistSheet && state.conferenceActive) {
        AlertDialog(
            onDismissRequest = { showChecklistSheet = false },
            confirmButton = {
                TextButton(onClick = { showChecklistSheet = false }) { Text("Fechar") }
            },
            title = { Text("Lista da conferência") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The summary counts come from the same collections as the lists below, so
                    // they always match the rows shown.
                    Text(
                        "${state.checked.size} conferido(s) · ${state.unexpected.size} divergência(s)",
                        color = managementMuted,
                        fontSize = 13.sp,
                    )
                    // The height cap keeps a long list inside the dialog and lets it scroll,
                    // instead of pushing the Close button off screen.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 320.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // The divergences section and its trailing spacer appear only when there
                        // is at least one divergence. The conferred heading below is always shown,
                        // even when it reads "(0)".
                        if (state.unexpected.isNotEmpty()) {
                            item {
                                Text(
                                    "Divergências (${state.unexpected.size})",
                                    color = Orange,
                                    fontWeight = FontWeight.SemiBold,
                                    fontSize = 14.sp,
                                )
                            }
                            // The collection is converted with toList because the items overload
                            // used here takes a List.
                            items(state.unexpected.toList()) { entry ->
                                Text("• $entry", color = managementMuted, fontSize = 12.sp)
                            }
                            item { Spacer(Modifier.height(12.dp)) }
                        }
                        item {
                            Text(
                                "Conferidos (${state.checked.size})",
                                color = Green,
                                fontWeight = FontWeight.SemiBold,
                                fontSize = 14.sp,
                            )
                        }
                        items(state.checked.toList()) { entry ->
                            Text("✓ $entry", color = managementMuted, fontSize = 12.sp)
                        }
                    }
                }
            },
        )
    }

    when {
        // An active conference replaces the whole screen. Its back action ends the conference and
        // returns to the idle mode rather than leaving the screen.
        state.conferenceActive -> {
            ConferencePhysicalLayout(
                state = state,
                hasCameraPermission = cameraPermission.status.isGranted,
                onBack = { viewModel.endConference() },
                onManualCode = { showManualCodeDialog = true },
                onCodeScanned = { code, source -> viewModel.onRawScan(code, source) },
                onOpenChecklist = { showChecklistSheet = true },
                onEndConference = { viewModel.endConference() },
                onRequestPermission = {
                    cameraPermission.launchPermissionRequest()
                },
            )
        }
        else -> Box(Modifier.fillMaxSize()) {
            // The outer Box exists so the SnackbarHost below can be placed over the bottom of this
            // column.
            Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
            // The top bar back button resets the session before navigating away, so any lookup
            // result or conference state is cleared first.
            LogisticaTopAppBar(
                title = "Conferência de estoque",
                onBack = {
                    viewModel.resetSession()
                    onBack()
                },
            )
            Column(
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Top,
            ) {
                Column(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(16.dp))
                            .border(
                                1.dp,
                                MaterialTheme.colorScheme.primary.copy(alpha = 0.28f),
                                RoundedCornerShape(16.dp),
                            )
                            .padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Counts every package in agencyPackages. The conference layout uses the same
                    // number as its expected total.
                    Text(
                        "${state.agencyPackages.size} pacotes aguardando",
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                    Text(
                        "Confira os pacotes presentes na agência sem alterar a custódia",
                        color = managementMuted,
                        fontSize = 14.sp,
                    )
                    Text(
                        "Somente conferência · não movimenta estoque",
                        modifier =
                            Modifier
                                .background(
                                    MaterialTheme.colorScheme.primary.copy(alpha = 0.12f),
                                    RoundedCornerShape(8.dp),
                                )
                                .padding(horizontal = 10.dp, vertical = 6.dp),
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 12.sp,
                    )
                    // Without camera permission the first tap only asks for it. The conference
                    // starts on a later tap, once permission has been granted.
                    Button(
                        onClick = {
                            if (cameraPermission.status.isGranted) {
                                viewModel.startConference()
                            } else {
                                cameraPermission.launchPermissionRequest()
                            }
                        },
                        modifier = Modifier.fillMaxWidth().height(52.dp),
                        shape = RoundedCornerShape(14.dp),
                    ) {
                        Text("Iniciar conferência", fontWeight = FontWeight.Bold, fontSize = 15.sp)
                    }
                }

                Spacer(Modifier.height(14.dp))

                Column(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(16.dp))
                            .border(
                                1.dp,
                                MaterialTheme.colorScheme.primary.copy(alpha = 0.28f),
                                RoundedCornerShape(16.dp),
                            )
                            .padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Text(
                        "Consultar pacote",
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.SemiBold,
                    )
                    OutlinedTextField(
                        value = packageCodeSearch,
                        onValueChange = { packageCodeSearch = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Código do pacote") },
                        keyboardOptions = packageCodeKeyboardOptions(),
                        singleLine = true,
                        colors = logisticaTextFieldColors(),
                    )
                    // The search text goes to lookupCode exactly as typed. The answer comes back
                    // as state.lookup rather than as a return value.
                    OutlinedButton(
                        onClick = { viewModel.lookupCode(packageCodeSearch) },
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                        shape = RoundedCornerShape(12.dp),
                        border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary),
                    ) {
                        Text("Consultar", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                    }
                    Text(
                        "Digite ou escaneie o código para consultar um pacote",
                        color = managementMuted,
                        fontSize = 12.sp,
                    )
                    // Nothing is shown until a lookup has produced a result. When found is false,
                    // only the code and the stateLabel message are shown, in the error colour.
                    state.lookup?.let { lookup ->
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(lookup.code, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                            if (lookup.found) {
                                Text("Estado: ${lookup.stateLabel}")
                                Text("Custódia: ${lookup.custodyLabel}")
                                // The view model decides, through canCancelDelivery, whether a
                                // delivery can be undone. Tapping only stores the code, which
                                // opens the confirmation dialog declared above.
                                if (lookup.canCancelDelivery) {
                                    TextButton(
                                        onClick = { confirmCancelDelivery = lookup.code },
                                    ) {
                                        Text(
                                            "Voltar entrega para aguardando",
                                            color = MaterialTheme.colorScheme.error,
                                            fontWeight = FontWeight.Bold,
                                        )
                                    }
                                }
                                // Governed by canDelete, separately from canCancelDelivery, so a
                                // result can offer both actions, one of them or neither.
                                if (lookup.canDelete) {
                                    TextButton(
                                        onClick = { confirmDeletePackage = lookup.code },
                                    ) {
                                        Text(
                                            "Excluir do inventário",
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            fontWeight = FontWeight.Bold,
                                        )
                                    }
                                }
                            } else {
                                // When no package is found, stateLabel carries the explanatory
                                // text instead of a state name.
                                Text(lookup.stateLabel, color = MaterialTheme.colorScheme.error)
                            }
                        }
                    }
                }

            }
        }
            // Placed in the idle branch's Box, so it is composed only while no conference is
            // active.
            SnackbarHost(snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter).padding(8.dp))
        }
    }
}

/**
 * A pure layout: it receives the whole state plus callbacks and owns no state. It stacks a
 * tappable progress card, a camera area that takes the remaining height, a last-read row and a
 * finish button.
 */
@Composable
private fun ConferencePhysicalLayout(
    state: HubAuditUiState,
    hasCameraPermission: Boolean,
    onBack: () -> Unit,
    onManualCode: () -> Unit,
    onCodeScanned: (String, String?) -> Unit,
    onOpenChecklist: () -> Unit,
    onEndConference: () -> Unit,
    onRequestPermission: () -> Unit,
) {
    val expected = state.agencyPackages.size
    val conferred = state.checked.size
    val divergences = state.unexpected.size
    // Example: 3 conferred out of 12 expected gives 0.25. With 0 expected, the branch returns 0f
    // instead of dividing by zero.
    val progress = if (expected > 0) conferred.toFloat() / expected else 0f

    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .safeStatusBar(),
    ) {
        ScanScreenHeader(
            title = "Conferência física",
            onBack = onBack,
            onManualEntryClick = onManualCode,
        )
        // The whole progress card is clickable and opens the checklist dialog owned by the caller.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(14.dp))
                    .clickable(onClick = onOpenChecklist)
                    .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("Progresso da conferência", fontWeight = FontWeight.SemiBold)
                Text(
                    "Toque para ver a lista ›",
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 12.sp,
                )
            }
            Text(
                "$conferred de $expected pacotes",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            // The value is clamped, so a conferred count above the expected count fills the bar
            // instead of going past it. For example, 5 of 4 gives 1.25, which is shown as 1.
            LinearProgressIndicator(
                progress = { progress.coerceIn(0f, 1f) },
                modifier = Modifier.fillMaxWidth().height(6.dp),
                color = MaterialTheme.colorScheme.primary,
                trackColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.15f),
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                ConferenceStat("Esperados", expected.toString())
                ConferenceStat("Conferidos", conferred.toString())
                ConferenceStat("Divergências", divergences.toString())
            }
        }

        // weight(1f) gives this Box all the height left over between the progress card and the
        // bottom controls.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 12.dp, vertical = 10.dp)
                    .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(16.dp)),
            contentAlignment = Alignment.TopStart,
        ) {
            // Each decoded code is passed to onCodeScanned with a source string that can be null.
            // The caller sends it on to the view model's onRawScan.
            if (hasCameraPermission) {
                CameraBarcodeScanner(
                    modifier = Modifier.fillMaxSize(),
                    onScan = onCodeScanned,
                )
                // Draws a bordered frame centred over the camera preview. It is a plain Box with
                // no input handling.
                Box(
                    modifier =
                        Modifier
                            .align(Alignment.Center)
                            .fillMaxWidth(0.78f)
                            .height(140.dp)
                            .border(
                                2.dp,
                                MaterialTheme.colorScheme.primary.copy(alpha = 0.85f),
                                RoundedCornerShape(8.dp),
                            ),
                )
            } else {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    TextButton(onClick = onRequestPermission) {
                        Text("Permitir câmera para conferir")
                    }
                }
            }
            // Declared after the camera content in the same Box, so the flash is drawn on top of
            // the preview. Any flash value other than NONE, SUCCESS or DUPLICATE gets the third
            // colour.
            if (state.flash != ScanFlash.NONE) {
                val flashColor =
                    when (state.flash) {
                        ScanFlash.SUCCESS -> Green
                        ScanFlash.DUPLICATE -> Orange
                        else -> Color(0xFFB3261E)
                    }
                Box(
                    modifier =
                        Modifier.fillMaxSize().background(flashColor.copy(alpha = 0.92f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // The code line is shown only when the flash has a code. The message line
                        // is always shown.
                        state.flashCode?.let {
                            Text(
                                it,
                                color = Color.White,
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                        Text(state.flashMessage, color = Color.White)
                    }
                }
            }
        }

        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text("Última leitura", color = managementMuted, fontSize = 12.sp)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // An em dash is shown until the first code has been read in this session.
                Text(
                    state.lastReadCode ?: "—",
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The orange badge and the explanatory line below are driven by the same flag, so
                // they always appear together.
                if (state.lastReadDuplicate) {
                    Text(
                        "Já conferido",
                        modifier =
                            Modifier
                                .background(Orange.copy(alpha = 0.15f), RoundedCornerShape(8.dp))
                                .padding(horizontal = 10.dp, vertical = 4.dp),
                        color = Orange,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
            if (state.lastReadDuplicate) {
                Text(
                    "Este pacote já consta nesta conferência",
                    color = managementMuted,
                    fontSize = 12.sp,
                )
            }
        }

        // Uses the same endConference action as the header back button in the caller, so both
        // leave the conference the same way.
        OutlinedButton(
            onClick = onEndConference,
            modifier = Modifier.fillMaxWidth().padding(16.dp).height(52.dp),
            shape = RoundedCornerShape(14.dp),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary),
        ) {
            Text("Finalizar conferência", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * A label on top of a bold value, centred in a column; the progress card shows three of these side
 * by side.
 */
@Composable
private fun ConferenceStat(label: String, value: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = managementMuted, fontSize = 11.sp)
        Text(value, fontWeight = FontWeight.Bold, fontSize = 16.sp)
    }
}

/**
 * Entry point that builds the view model. viewModel() keeps one instance per owner, so the factory
 * runs only on first creation and the same instance survives recomposition and configuration
 * changes. syncRepository is optional and defaults to null.
 */
@Composable
fun HubAuditRoute(
    repository: PackageRepository,
    syncRepository: SyncRepository? = null,
    onBack: () -> Unit,
) {
    val viewModel: HubAuditViewModel =
        viewModel(factory = HubAuditViewModel.Factory(repository, syncRepository))
    HubAuditScreen(viewModel = viewModel, onBack = onBack)
}

/**
 * Assigns the code to the given holder. Under the screen's convention, a non-null code means the
 * cancel-delivery confirmation is showing for that package, and null closes it.
 */
internal fun setConfirmCancelDeliveryCode(state: MutableState<String?>, code: String?) {
    state.value = code
}

/**
 * Same convention as the cancel-delivery setter, applied to the delete-from-inventory
 * confirmation.
 */
internal fun setConfirmDeleteCode(state: MutableState<String?>, code: String?) {
    state.value = code
}

/**
 * Assigns the visibility flag of the conferred-list dialog. The screen also requires an active
 * conference before it shows the list.
 */
internal fun setShowCheckedList(state: MutableState<Boolean>, show: Boolean) {
    state.value = show
}
