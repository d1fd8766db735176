/*
 * Runs a package-delivery flow whose visible step follows the `phase` in DeliveryViewModel's
 * `uiState`: scanning, a recipient form, an optional confirmation, then a success screen. In
 * MOTORISTA mode a location gate comes first and blocks everything else until fine-location
 * permission is granted and DeliveryLocationHelper accepts the device location. The gate is
 * re-checked on every ON_RESUME through a counter read by the checks. Past the gate, `startFresh`
 * runs once per saved state, and only then is camera permission requested. Each phase composable
 * only reads state and forwards user actions to view-model methods. DeliveryRoute builds a
 * mode-keyed view model and hands it to DeliveryScreen.
 */
package br.com.obnomex.logistica.ui.delivery

import android.Manifest
import android.app.Application
import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import br.com.obnomex.logistica.data.repository.DeliverySettingsRepository
import br.com.obnomex.logistica.data.repository.PackageRepository
import br.com.obnomex.logistica.domain.document.Cpf
import br.com.obnomex.logistica.domain.privacy.PrivacyMasks
import br.com.obnomex.logistica.ui.common.CpfMaskField
import br.com.obnomex.logistica.ui.common.LogisticaTopAppBar
import br.com.obnomex.logistica.ui.common.safeStatusBar
import br.com.obnomex.logistica.ui.scan.CameraBarcodeScanner
import br.com.obnomex.logistica.ui.scan.ManualCodeEntryDialog
import br.com.obnomex.logistica.ui.scan.ScanFlash
import br.com.obnomex.logistica.ui.scan.ScanScreenHeader
import br.com.obnomex.logistica.util.DeliveryLocationHelper
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState

/**
 * Background for the SUCCESS scan flash and the success screen; internal, so it is visible across
 * the module, not just this file.
 */
internal val Green = Color(0xFF1B8A5A)
/**
 * Used for non-success, non-duplicate flashes and for the recipient error text in the form.
 */
private val Red = Color(0xFFB3261E)

/**
 * Whole-screen entry point; it either renders the location gate and returns early, or renders the
 * current phase plus the scan flash overlay.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun DeliveryScreen(
    viewModel: DeliveryViewModel,
    mode: DeliveryMode = DeliveryMode.MOTORISTA,
    onBack: () -> Unit,
    onFinished: () -> Unit
) {
    // Every branch below reads this single snapshot, so any view-model state change recomposes the
    // screen with the new phase and fields.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // Re-checa localização ao voltar pra tela (usuário pode ter mudado nas
    // configurações do sistema enquanto estava fora).
    var resumeTick by remember { mutableIntStateOf(0) }
    // Declared before the location gate so it survives the gate leaving and re-entering, and
    // saved so an activity recreation does not start the delivery over either.
    var started by rememberSaveable { mutableStateOf(false) }
    // Keyed on the lifecycle owner, so the observer is registered once per owner and removed on
    // dispose. Adding an observer replays events up to the current state, so ON_RESUME fires once
    // on registration if the owner is already resumed.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) resumeTick++
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // Created here but only requested after the location requirement is met, or on the
    // camera-placeholder button.
    val cameraPermission = rememberPermissionState(Manifest.permission.CAMERA)
    // GPS é pré-requisito no MOTORISTA: exige a permissão concedida e que o
    // helper confirme que dá para entregar com localização. Mantém o gate na
    // tela de bloqueio até as duas condições baterem.
    val finePermission = rememberPermissionState(Manifest.permission.ACCESS_FINE_LOCATION)
    // Recomputed on every recomposition, with no caching. A granted permission alone is not
    // enough: if the helper returns false, the MOTORISTA gate stays up.
    val hasPreciseLocation = run {
        // Depende de resumeTick só para a re-avaliação ao voltar das
        // configurações (recomposição força nova leitura do provider).
        @Suppress("UNUSED_EXPRESSION") resumeTick
        // `&&` short-circuits, so the helper is not consulted while the permission is missing.
        finePermission.status.isGranted &&
            DeliveryLocationHelper.canDeliverWithLocation(context)
    }
    // Permitiu, mas o GPS global está desligado → guia a ligar (e re-checa ao
    // voltar).
    val locationOff = run {
        @Suppress("UNUSED_EXPRESSION") resumeTick
        finePermission.status.isGranted &&
            !DeliveryLocationHelper.isSystemLocationEnabled(context)
    }

    // MOTORISTA não começa o form de entrega sem localização precisa.
    if (mode == DeliveryMode.MOTORISTA && !hasPreciseLocation) {
        // Keyed on Unit, so it runs each time the gate branch enters composition, not on every
        // recomposition. If permission is already granted but GPS is off, nothing is launched and
        // the user must use the settings button.
        LaunchedEffect(Unit) {
            if (!finePermission.status.isGranted) finePermission.launchPermissionRequest()
        }
        // Gate screen: title, explanation and button all switch on `locationOff` between "turn GPS
        // on" and "grant precise permission".
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .safeStatusBar()
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                if (locationOff) "Ative a localização do aparelho" else "Localização precisa obrigatória",
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Text(
                if (locationOff) {
                    "A localização do celular está desligada. Ligue o GPS e volte aqui. " +
                        "Sem localização ligada não é possível entregar."
                } else {
                    "Escolha localização Exata (não aproximada) e \"Durante o uso do app\". " +
                        "Sem isso não é possível bipar nem registrar a entrega."
                },
                modifier = Modifier.padding(top = 10.dp),
                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.75f),
                textAlign = TextAlign.Center
            )
            // One button serves both cases, sending the user to the system location settings or
            // re-launching the permission request.
            Button(
                onClick = {
                    if (locationOff) {
                        // Abre direto a tela de Localização do sistema.
                        try {
                            // Returning from settings triggers ON_RESUME, which bumps `resumeTick`
                            // and re-evaluates both checks. Any exception from starting the
                            // activity is swallowed, so the button then simply does nothing.
                            context.startActivity(
                                Intent(
                                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS
                                )
                            )
                        } catch (_: Throwable) {}
                    } else {
                        finePermission.launchPermissionRequest()
                    }
                },
                modifier = Modifier.padding(top = 20.dp).fillMaxWidth().height(52.dp)
            ) { Text(if (locationOff) "Abrir configurações de localização" else "Permitir localização Exata") }
            TextButton(onClick = onBack, modifier = Modifier.padding(top = 8.dp)) { Text("Voltar") }
        }
        // Early return: the start effect, BackHandler and phase UI below are not composed while
        // the gate is shown.
        return
    }

    // Keyed on hasPreciseLocation, so this runs on first composition and again whenever that
    // value flips, but startFresh only runs on the first pass. In HUB mode location is not
    // required, so this can run with hasPreciseLocation false and again when it becomes true.
    // The camera request only fires on the true pass.
    LaunchedEffect(hasPreciseLocation) {
        // `started` is saveable and declared above the gate, so leaving and re-entering the gate
        // or recreating the activity does not call `startFresh` again and wipe scanned codes.
        if (!started) {
            started = true
            viewModel.startFresh()
        }
        // Só pede a câmera depois que a localização bate (fluxo em etapas).
        if (hasPreciseLocation && !cameraPermission.status.isGranted) cameraPermission.launchPermissionRequest()
    }

    // Phase-aware back: CONFIRM returns to the form, FORM calls addMorePackages, and SCAN or
    // SUCCESS leave through onBack.
    BackHandler {
        when (state.phase) {
            DeliveryPhase.CONFIRM -> viewModel.backToForm()
            DeliveryPhase.FORM -> viewModel.addMorePackages()
            else -> onBack()
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        when (state.phase) {
            DeliveryPhase.SCAN -> {
                // Remembered inside the SCAN branch, so it is forgotten and resets to false
                // whenever the phase leaves SCAN and comes back.
                var showManual by remember { mutableStateOf(false) }
                val assumePrompt = state.assumeCustodyPrompt
                // HUB always offers picking codes from a list; MOTORISTA only when the state
                // allows it.
                val allowSelection = mode == DeliveryMode.HUB || state.allowPackageSelection
                // Known codes not yet checked, sorted. Example: known [C, A, B] with checked [B]
                // gives [A, C]. It is null when selection is off, and is recomputed when either
                // list or the flag changes.
                val selectableCodes = remember(state.knownCodes, state.checkedCodes, allowSelection) {
                    if (allowSelection) (state.knownCodes - state.checkedCodes.toSet()).sorted() else null
                }

                // Typed codes go through `onRawScan` with source "MANUAL", the same path as camera
                // reads; picked codes go through `onSelectedCodes`. Both paths close the dialog.
                ManualCodeEntryDialog(
                    showManual,
                    false,
                    null,
                    { showManual = false },
                    { code ->
                        viewModel.onRawScan(code, "MANUAL")
                        showManual = false
                    },
                    selectableCodes = selectableCodes,
                    onConfirmSelected = { codes ->
                        viewModel.onSelectedCodes(codes)
                        showManual = false
                    }
                )

                // Shown while the view model holds a custody question for an off-route code. While
                // `assumeBusy` is true, outside taps are ignored and both buttons are disabled, so
                // no second confirm or decline can start.
                if (assumePrompt != null) {
                    AlertDialog(
                        onDismissRequest = { if (!state.assumeBusy) viewModel.declineAssumeCustody() },
                        title = { Text("Pacote fora da rota") },
                        text = {
                            Text(
                                buildString {
                                    append("O pacote ")
                                    append(assumePrompt.code)
                                    append(" não pertence à sua rota")
                                    // Case-insensitive match, so "Agência" or "AGÊNCIA" both give
                                    // "(está na agência)"; any other label L gives "(custódia de
                                    // L)".
                                    if (assumePrompt.fromLabel.equals("agência", ignoreCase = true)) {
                                        append(" (está na agência).\n\n")
                                    } else {
                                        append(" (custódia de ")
                                        append(assumePrompt.fromLabel)
                                        append(").\n\n")
                                    }
                                    append(
                                        "Deseja assumir a custódia?\n\n" +
                                            "Se sim, ele entra na sua entrega: o valor da entrega fica com você e " +
                                            "qualquer PNR também será sua responsabilidade.\n\n" +
                                            "Se não, o pacote não entra nesta entrega."
                                    )
                                }
                            )
                        },
                        confirmButton = {
                            TextButton(
                                onClick = { viewModel.confirmAssumeCustody() },
                                enabled = !state.assumeBusy
                            ) { Text("Assumir") }
                        },
                        dismissButton = {
                            TextButton(
                                onClick = { viewModel.declineAssumeCustody() },
                                enabled = !state.assumeBusy
                            ) { Text("Recusar") }
                        }
                    )
                }

                // `pauseCamera` is true while either dialog is open, which removes the scanner
                // from composition so no scans arrive behind the dialog.
                ScanPhase(
                    state = state,
                    mode = mode,
                    cameraOk = cameraPermission.status.isGranted,
                    onRequestCam = { cameraPermission.launchPermissionRequest() },
                    onScan = viewModel::onRawScan,
                    onDone = viewModel::doneScanning,
                    onBack = onBack,
                    onManual = { showManual = true },
                    pauseCamera = showManual || assumePrompt != null
                )
            }
            // In HUB mode, continuing goes to a review step first; in MOTORISTA mode it delivers
            // directly, passing onFinished along.
            DeliveryPhase.FORM -> FormPhase(
                state = state,
                mode = mode,
                onName = viewModel::onRecipientNameChange,
                onCpf = viewModel::onRecipientCpfChange,
                onReason = viewModel::onDeliveryReasonChange,
                onCopyName = viewModel::copyRecipientNameToClipboard,
                onCopyCpf = viewModel::copyRecipientCpfToClipboard,
                onAddMore = viewModel::addMorePackages,
                onContinue = {
                    if (mode == DeliveryMode.HUB) viewModel.goToConfirm()
                    else viewModel.deliver(onFinished)
                },
                onBack = onBack
            )
            // Only reachable via `goToConfirm`, which this screen calls only in HUB mode.
            DeliveryPhase.CONFIRM -> ConfirmPhase(
                state = state,
                onBack = viewModel::backToForm,
                onConfirm = { viewModel.deliver(onFinished) }
            )
            DeliveryPhase.SUCCESS -> Box(
                modifier = Modifier.fillMaxSize().background(Green),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Filled.Check, null, modifier = Modifier.size(96.dp), tint = Color.White)
                    Text(
                        if (mode == DeliveryMode.HUB) "Baixa registrada" else "Entrega registrada",
                        color = Color.White,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            else -> Unit
        }

        // Drawn after the phase content inside the same Box, so it covers the whole scan screen.
        // It is limited to SCAN so a leftover flash never hides the form or confirmation.
        if (state.flash != ScanFlash.NONE && state.phase == DeliveryPhase.SCAN) {
            // SUCCESS is green and DUPLICATE is orange; every other non-NONE flash falls through
            // to red.
            val bg = when (state.flash) {
                ScanFlash.SUCCESS -> Green
                ScanFlash.DUPLICATE -> Color(0xFFE67E22)
                else -> Red
            }
            Box(modifier = Modifier.fillMaxSize().background(bg), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Only SUCCESS gets a check icon; duplicates and errors share the warning
                    // icon.
                    Icon(
                        if (state.flash == ScanFlash.SUCCESS) Icons.Filled.Check else Icons.Filled.Warning,
                        null,
                        modifier = Modifier.size(72.dp),
                        tint = Color.White
                    )
                    // The code line is omitted when the flash carries no code; the message is
                    // always shown.
                    state.flashCode?.let {
                        Text(it, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    }
                    Text(state.flashMessage, color = Color.White, textAlign = TextAlign.Center)
                }
            }
        }
    }
}

/**
 * Scanning layout: header with the live count, a camera area taking all remaining height, a hint,
 * and the finish button.
 */
@Composable
private fun ScanPhase(
    state: DeliveryUiState,
    mode: DeliveryMode,
    cameraOk: Boolean,
    onRequestCam: () -> Unit,
    onScan: (String, String?) -> Unit,
    onDone: () -> Unit,
    onBack: () -> Unit,
    onManual: () -> Unit,
    pauseCamera: Boolean
) {
    Column(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)
            .safeStatusBar()
    ) {
        // The title carries the count of checked codes, so it updates as each scan is accepted.
        val title = if (mode == DeliveryMode.HUB) "Entrega manual · ${state.checkedCodes.size}"
        else "Entregar · ${state.checkedCodes.size}"
        ScanScreenHeader(
            title = title,
            onBack = onBack,
            onManualEntryClick = onManual
        )
        Box(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(12.dp)
                .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(16.dp))
        ) {
            // Branch order matters: a pause hides the area even when permission is granted, and
            // the permission prompt appears only when not paused and not granted.
            when {
                // Câmera pausada enquanto há diálogo aberto.
                pauseCamera -> {}
                cameraOk -> CameraBarcodeScanner(
                    modifier = Modifier.fillMaxSize(),
                    onScan = onScan
                )
                else -> Column(
                    Modifier.fillMaxSize().padding(24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("Permita a câmera.", color = MaterialTheme.colorScheme.onSurface)
                    Button(onClick = onRequestCam, modifier = Modifier.padding(top = 12.dp)) { Text("Permitir") }
                }
            }
        }
        Text(
            if (mode == DeliveryMode.HUB) "Bipe os pacotes da baixa manual."
            else "Bipe os pacotes deste endereço.",
            modifier = Modifier.padding(horizontal = 16.dp),
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f),
            fontSize = 13.sp
        )
        // Disabled until at least one code is checked, so an empty delivery cannot reach the form.
        Button(
            onClick = onDone,
            enabled = state.checkedCodes.isNotEmpty(),
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .height(54.dp),
            shape = RoundedCornerShape(14.dp)
        ) {
            Text("Concluir", fontWeight = FontWeight.SemiBold, fontSize = 17.sp)
        }
    }
}

/**
 * Recipient form; the inner Column holds all fields and the list, and `imePadding` keeps the
 * bottom button above the keyboard.
 */
@Composable
private fun FormPhase(
    state: DeliveryUiState,
    mode: DeliveryMode,
    onName: (String) -> Unit,
    onCpf: (String) -> Unit,
    onReason: (String) -> Unit,
    onCopyName: () -> Unit,
    onCopyCpf: () -> Unit,
    onAddMore: () -> Unit,
    onContinue: () -> Unit,
    onBack: () -> Unit
) {
    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        LogisticaTopAppBar(
            title = if (mode == DeliveryMode.HUB) "Registrar entrega manual" else "Entregar",
            onBack = onBack
        )
        // imePadding para os campos não ficarem atrás do teclado.
        Column(
            Modifier.fillMaxSize().imePadding().padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
        Text(
            "${state.checkedCodes.size} pacote(s)",
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.65f),
            fontSize = 13.sp,
            modifier = Modifier.padding(bottom = 16.dp)
        )
        OutlinedTextField(
            value = state.recipientName,
            onValueChange = onName,
            label = { Text("Nome do recebedor") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(10.dp))
        // The field works on digits; its label and the hint below switch on `requireCpf`.
        CpfMaskField(
            digits = state.recipientCpf,
            onDigitsChange = onCpf,
            fieldState = state.cpfState,
            label = if (state.requireCpf) "CPF do recebedor" else "CPF do recebedor (opcional)"
        )
        if (!state.requireCpf) {
            Text(
                "CPF opcional nesta agência — preencha se quiser copiar para o ML.",
                modifier = Modifier.padding(top = 4.dp),
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                fontSize = 12.sp
            )
        }
        // Separate copy buttons appear only for drivers; HUB instead gets the reason field below.
        if (mode == DeliveryMode.MOTORISTA) {
            Spacer(Modifier.height(8.dp))
            Text(
                "Para colar no app do ML: copie nome e CPF separados (ele não entende Tab).",
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                fontSize = 12.sp
            )
            Spacer(Modifier.height(6.dp))
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                TextButton(
                    onClick = onCopyName,
                    modifier = Modifier.weight(1f)
                ) { Text("Copiar nome") }
                TextButton(
                    onClick = onCopyCpf,
                    modifier = Modifier.weight(1f)
                ) { Text("Copiar CPF") }
            }
        }
        if (mode == DeliveryMode.HUB) {
            Spacer(Modifier.height(10.dp))
            OutlinedTextField(
                value = state.deliveryReason,
                onValueChange = onReason,
                label = { Text("Motivo") },
                minLines = 2,
                modifier = Modifier.fillMaxWidth()
            )
        }
        // A validation message from the view model, shown under the inputs when non-null.
        state.recipientError?.let {
            Text(it, color = Red, fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp))
        }
        Spacer(Modifier.height(12.dp))
        Text("Pacotes bipados", color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(6.dp))
        // Takes all leftover height between the inputs and the bottom button. Keys are the codes
        // themselves, so `checkedCodes` must not contain duplicates, or LazyColumn throws.
        LazyColumn(
            Modifier.weight(1f).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(state.checkedCodes, key = { it }) { c ->
                CheckedItemRow(code = c)
            }
            // A trailing item after the last code, so the action scrolls with the list.
            item {
                TextButton(onClick = onAddMore, modifier = Modifier.fillMaxWidth()) {
                    Text("Adicionar mais pacotes")
                }
            }
        }
        Button(
            onClick = onContinue,
            modifier = Modifier.fillMaxWidth().height(54.dp).padding(bottom = 12.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2C3E50))
        ) {
            Text(
                if (mode == DeliveryMode.HUB) "Revisar e confirmar" else "Entregar",
                fontWeight = FontWeight.SemiBold,
                fontSize = 17.sp
            )
        }
        }
    }
}

/**
 * HUB-only review of everything `deliver` will submit; confirming hands onFinished to the view
 * model.
 */
@Composable
private fun ConfirmPhase(
    state: DeliveryUiState,
    onBack: () -> Unit,
    onConfirm: () -> Unit
) {
    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        LogisticaTopAppBar(title = "Confirmar baixa manual", onBack = onBack)
        Column(
            Modifier.fillMaxSize().padding(horizontal = 20.dp).padding(bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("Recebedor: ${state.recipientName}")
            // The CPF line appears when required or when any digits were typed. Example: optional
            // with empty input hides it entirely. The number is always shown masked.
            if (state.requireCpf || Cpf.digitsOnly(state.recipientCpf).isNotEmpty()) {
                Text("CPF: ${PrivacyMasks.maskCpf(state.recipientCpf)}")
            }
            Text("Motivo: ${state.deliveryReason}")
            // Default `joinToString` separator is ", ", so three codes appear as "A, B, C".
            Text("${state.checkedCodes.size} pacote(s): ${state.checkedCodes.joinToString()}")
            // Weighted spacer pushes the confirm button to the bottom of the column.
            Spacer(Modifier.weight(1f))
            Button(
                onClick = onConfirm,
                modifier = Modifier.fillMaxWidth().height(54.dp),
                shape = RoundedCornerShape(14.dp)
            ) {
                Text("Confirmar", fontWeight = FontWeight.SemiBold, fontSize = 17.sp)
            }
        }
    }
}

/**
 * Navigation entry point; `onFinished` defaults to onBack when no separate finish action is given.
 */
@Composable
fun DeliveryRoute(
    repository: PackageRepository,
    settingsRepository: DeliverySettingsRepository,
    app: Application,
    mode: DeliveryMode = DeliveryMode.MOTORISTA,
    onBack: () -> Unit,
    onFinished: () -> Unit = onBack
) {
    // The ViewModel is scoped to the current ViewModelStoreOwner and keyed by mode, so the driver
    // and hub flows each get their own instance.
    val vm: DeliveryViewModel = viewModel(
        key = "delivery-${mode.name}",
        factory = DeliveryViewModel.Factory(repository, settingsRepository, app, mode)
    )
    // The same mode goes to both the view model and the screen, keeping gate and wording
    // consistent with the view-model behaviour.
    DeliveryScreen(viewModel = vm, mode = mode, onBack = onBack, onFinished = onFinished)
}
