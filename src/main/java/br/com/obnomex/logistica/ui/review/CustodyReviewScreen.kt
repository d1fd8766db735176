/*
 * Shows the packages in the user's custody and lets the user audit them by scanning their codes.
 * The screen keeps no audit data of its own: it reads CustodyReviewViewModel.uiState and sends
 * each event to the view model. Those events are starting or stopping the audit and raw codes from
 * the camera or the manual dialog. The view model then updates the scanning, checked and flash
 * fields, which set the row colours and the result overlay. CustodyReviewRoute builds the view
 * model with the repository and passes it to the screen.
 */
package br.com.obnomex.logistica.ui.review

import android.Manifest
import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import br.com.obnomex.logistica.data.repository.PackageRepository
import br.com.obnomex.logistica.ui.common.LogisticaTopAppBar
import br.com.obnomex.logistica.ui.common.safeStatusBar
import br.com.obnomex.logistica.ui.scan.CameraBarcodeScanner
import br.com.obnomex.logistica.ui.scan.ManualCodeEntryDialog
import br.com.obnomex.logistica.ui.scan.ScanFlash
import br.com.obnomex.logistica.ui.scan.ScanScreenHeader
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState

/**
 * Revisão da rota em andamento.
 *
 * Lista a carga sob responsabilidade do usuário. Pode-se fazer uma auditoria por bipagem, que marca
 * os códigos já conferidos vs. os pendentes.
 *
 * Só leitura/conferência. Saída pela seta do topo. Reusa [ScanFlash]/[CameraBarcodeScanner].
 */

// Verde "ok/conferido" e laranja "pendente".
private val Green = Color(0xFF1B8A5A)
private val Orange = Color(0xFFE67E22)

/**
 * The only local UI state is showManual and sessionStarted. showManual sits in remember, so the
 * manual dialog closes after a rotation. sessionStarted sits in rememberSaveable, so it survives
 * one.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun CustodyReviewScreen(
    viewModel: CustodyReviewViewModel,
    onBack: () -> Unit
) {
    // The screen recomposes on each new uiState, and collection pauses while the lifecycle is
    // below STARTED.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Camera permission is only requested from the Auditoria button, never on entry.
    val cameraPermission = rememberPermissionState(Manifest.permission.CAMERA)
    var showManual by remember { mutableStateOf(false) }

    // Zera o estado da sessão ao abrir e ao sair da tela (não em mudança de configuração), para que
    // nada vaze entre aberturas.
    val activity = LocalContext.current as? Activity
    // This value is saved across configuration changes. After a rotation the LaunchedEffect below
    // sees true and does not reset an audit that is in progress.
    var sessionStarted by rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        if (!sessionStarted) {
            viewModel.resetSession()
            sessionStarted = true
        }
    }
    // Reset runs on first entry and on disposal outside configuration changes, so audit state left
    // by an earlier visit never shows, even if the screen was left some way other than the top arrow.
    DisposableEffect(Unit) {
        // If the context is not an Activity, activity is null and the comparison is true, so the
        // session is reset on every disposal.
        onDispose { if (activity?.isChangingConfigurations != true) viewModel.resetSession() }
    }

    // Entrada manual de código; só aparece durante a auditoria.
    ManualCodeEntryDialog(
        showManual && uiState.scanning,
        false,
        null,
        onDismiss = { showManual = false },
        onConfirmRaw = { code ->
            viewModel.onRawScan(code, "MANUAL")
            showManual = false
        }
    )

    // From top to bottom: the header, the count line, the list, then either the Auditoria button
    // or the audit panel. During an audit the list and the scanner box both use weight(1f), so
    // they split the remaining height equally.
    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeStatusBar()
    ) {
        // Enquanto bipa, o cabeçalho do scanner substitui a top bar; fora dela a top bar tem só a
        // seta de voltar.
        if (uiState.scanning) {
            ScanScreenHeader(
                title = "Auditoria da rota",
                // Sair da auditoria volta à lista.
                onBack = viewModel::stopAudit,
                onManualEntryClick = { showManual = true }
            )
        } else {
            // This resets the session before navigating away. The disposal reset then runs again
            // when the screen leaves composition.
            LogisticaTopAppBar(title = "Sua rota", onBack = { viewModel.resetSession(); onBack() })
        }

        // For example, with 5 packages and 2 codes in checked while scanning, the line reads "5
        // sob sua responsabilidade · 2 ok nesta auditoria".
        Text(
            text = "${uiState.packages.size} sob sua responsabilidade · " +
                if (uiState.scanning) "${uiState.checked.size} ok nesta auditoria"
                else "toque em Auditoria para bipar",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f),
            fontSize = 13.sp
        )

        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth().padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // An empty list shows one hint item instead of rows.
            if (uiState.packages.isEmpty()) {
                item {
                    Text(
                        text = "Nada de AVULSO sob sua guarda no momento. Pacotes de rua (com rota) entram por ali.",
                        modifier = Modifier.padding(8.dp),
                        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
                        fontSize = 12.sp
                    )
                }
            } else {
                // Rows are keyed by id, but a row counts as checked by its code. Because isChecked
                // also needs scanning, every row turns orange again once the audit stops, whatever
                // checked still holds.
                items(uiState.packages, key = { it.id }) { pkg ->
                    val isChecked = uiState.scanning && uiState.checked.contains(pkg.code)
                    // Verde só ao conferir nesta auditoria; pendente em laranja.
                    val label = if (isChecked) "${pkg.code}  ·  ok" else pkg.code
                    Text(
                        text = label,
                        modifier = Modifier.fillMaxWidth()
                            .background(
                                if (isChecked) Green else Orange,
                                RoundedCornerShape(12.dp)
                            )
                            .padding(14.dp),
                        color = Color.White,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }

        // Without permission, this tap only asks for it. Nothing here starts the audit when
        // permission is granted, so the user must tap again.
        if (!uiState.scanning) {
            Button(
                onClick = {
                    if (cameraPermission.status.isGranted) viewModel.startAudit()
                    else cameraPermission.launchPermissionRequest()
                },
                modifier = Modifier.fillMaxWidth().padding(16.dp).height(52.dp),
                shape = RoundedCornerShape(14.dp)
            ) {
                Text("Auditoria", fontWeight = FontWeight.SemiBold)
            }
        } else {
            // This does the same as the scanner header's back arrow: it stops the audit and keeps
            // the screen open.
            TextButton(
                onClick = { viewModel.stopAudit() },
                modifier = Modifier.padding(horizontal = 12.dp)
            ) {
                Text("Concluir auditoria", fontWeight = FontWeight.SemiBold)
            }
            // The scanner and the flash overlay are stacked in this Box. The overlay is drawn
            // after the scanner, so it covers it.
            Box(
                modifier = Modifier.weight(1f).fillMaxWidth().padding(12.dp)
                    .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(16.dp))
            ) {
                // Para a câmera enquanto o diálogo manual está aberto.
                if (cameraPermission.status.isGranted && !showManual) {
                    // The scanner leaves composition whenever permission is missing or the manual
                    // dialog is open, and it comes back when both conditions clear. Each code it
                    // reports goes straight to onRawScan.
                    CameraBarcodeScanner(modifier = Modifier.fillMaxSize(), onScan = viewModel::onRawScan)
                }
                // The overlay stays as long as the view model keeps flash different from NONE.
                if (uiState.flash != ScanFlash.NONE) {
                    // SUCCESS uses the "ok" green and DUPLICATE uses the "pending" orange. Any
                    // other non-NONE value falls to the last colour.
                    val bg = when (uiState.flash) {
                        ScanFlash.SUCCESS -> Green
                        ScanFlash.DUPLICATE -> Orange
                        else -> Color(0xFFB3261E)
                    }
                    Box(
                        Modifier.fillMaxSize().background(bg.copy(alpha = 0.92f)),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // The code line appears only when flashCode is set, while the message
                            // line is always shown.
                            uiState.flashCode?.let {
                                Text(it, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                            }
                            Text(uiState.flashMessage, color = Color.White)
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun CustodyReviewRoute(
    repository: PackageRepository,
    onBack: () -> Unit
) {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so the factory
    // only runs when no instance exists yet. Recompositions and rotations reuse the same view
    // model.
    val viewModel: CustodyReviewViewModel = viewModel(factory = CustodyReviewViewModel.Factory(repository))
    CustodyReviewScreen(viewModel, onBack)
}
