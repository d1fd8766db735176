/*
 * Draws the scanning screen from a ScanViewModel's uiState. Camera reads and manual codes go to
 * the view model, and the screen redraws from the state it gets back. Flags in that state open the
 * manual-entry, finalize, call-drivers and session-list dialogs. The mode picks the layout:
 * HUB_BIP gets the package-receiving layout, and every other mode gets the generic layout. A
 * full-screen colored flash covers either layout while state.flash is not NONE and manual entry is
 * closed, and the camera permission state decides whether the live scanner or a permission pane is
 * shown.
 */
package br.com.obnomex.logistica.ui.scan

import android.Manifest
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.List
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import com.google.accompanist.permissions.shouldShowRationale
import br.com.obnomex.logistica.data.prefs.ReceiveSessionItem
import br.com.obnomex.logistica.domain.custody.ScanMode
import br.com.obnomex.logistica.domain.scan.ReceiveSessionCopy
import br.com.obnomex.logistica.ui.common.safeStatusBar
import br.com.obnomex.logistica.ui.management.managementMintOnDark
import br.com.obnomex.logistica.ui.management.managementMuted

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun ScanScreen(viewModel: ScanViewModel, mode: ScanMode, onBack: () -> Unit) {
  // State is collected only while the lifecycle is at least STARTED. Every dialog and layout below
  // reads this single snapshot, so they always agree with each other.
  val state by viewModel.uiState.collectAsStateWithLifecycle()
  // The permission status is read on each recomposition. Launching a request updates the status
  // and recomposes, which swaps the permission pane for the scanner once access is granted.
  val camera = rememberPermissionState(permission = Manifest.permission.CAMERA)

  // Keyed on mode, so this runs when the screen is first composed and again only when the mode
  // changes. The sound is warmed up before the view model is told the mode.
  LaunchedEffect(mode) {
    ScanFeedbackSound.warmUp()
    viewModel.setMode(mode)
  }

  // This dialog is always composed and hidden through the visible flag rather than an if. Its busy
  // and error display come straight from isBusy and manualError.
  ManualCodeEntryDialog(
    visible = state.showManualEntry,
    isProcessing = state.isBusy,
    errorMessage = state.manualError,
    onDismiss = viewModel::dismissManualEntry,
    onConfirmRaw = viewModel::onManualCode,
    {},
  )

  // When confirmed, onBack is passed as onDone, so leaving the screen after finalizing is up to
  // the view model. Both buttons are disabled while isFinalizing, so a second confirm cannot start
  // while the first is still running.
  if (state.showFinalizeConfirm) {
    AlertDialog(
      onDismissRequest = viewModel::dismissFinalizeConfirm,
      title = { Text("Finalizar recebimento?") },
      text = {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
          Text(ReceiveSessionCopy.finalizeMessage(state.sessionAcceptedCount))
          // While this dialog is open, the finalize error shows here and is hidden in the
          // receiving layout (see finalizeVisibleError), so it appears in only one place.
          state.finalizeError?.let { err -> Text(err, color = MaterialTheme.colorScheme.error) }
        }
      },
      confirmButton = {
        TextButton(
          onClick = { viewModel.confirmFinalize(onDone = onBack) },
          enabled = !state.isFinalizing,
        ) {
          Text(if (state.isFinalizing) "Finalizando..." else "Sim")
        }
      },
      dismissButton = {
        TextButton(
          onClick = viewModel::dismissFinalizeConfirm,
          enabled = !state.isFinalizing,
        ) { Text("Não") }
      },
    )
  }

  // An outside tap and the "Não" button both go through dismissCallDriversAndGoHome with onBack,
  // so every way out of this prompt leaves the screen.
  if (state.showCallDriversAfterFinalize) {
    AlertDialog(
      onDismissRequest = { viewModel.dismissCallDriversAndGoHome(onDone = onBack) },
      title = { Text("Chamar motoristas?") },
      text = { Text("Envia notificação push para os motoristas que receberam pacotes nesta sessão.") },
      confirmButton = {
        TextButton(
          onClick = { viewModel.confirmCallDriversAndGoHome(onDone = onBack) },
          enabled = !state.isCallingDrivers,
        ) {
          Text(if (state.isCallingDrivers) "Enviando..." else "Sim")
        }
      },
      dismissButton = {
        TextButton(
          onClick = { viewModel.dismissCallDriversAndGoHome(onDone = onBack) },
          enabled = !state.isCallingDrivers,
        ) { Text("Não") }
      },
    )
  }

  if (state.showSessionList) {
    ReceiveSessionListDialog(
      count = state.sessionAcceptedCount,
      items = state.receiveItems,
      onDismiss = viewModel::dismissSessionList,
    )
  }

  Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
    // Only HUB_BIP uses the receiving layout with the session summary and finalize flow. All other
    // modes fall through to GenericScanLayout.
    if (mode == ScanMode.HUB_BIP) {
      ReceivePackagesLayout(
        state = state,
        cameraOk = camera.status.isGranted,
        shouldShowRationale = camera.status.shouldShowRationale,
        onRequestCam = camera::launchPermissionRequest,
        onBack = onBack,
        onManual = viewModel::openManualEntry,
        onScan = viewModel::onRawScan,
        onOpenList = viewModel::openSessionList,
        onFinalize = viewModel::requestFinalize,
      )
    } else {
      // For ASSUME_CUSTODY the finish button is wired straight to onBack, with no view model call.
      GenericScanLayout(
        title = modeTitle(mode),
        state = state,
        mode = mode,
        cameraOk = camera.status.isGranted,
        shouldShowRationale = camera.status.shouldShowRationale,
        onRequestCam = camera::launchPermissionRequest,
        onBack = onBack,
        onManual = viewModel::openManualEntry,
        onScan = viewModel::onRawScan,
        onFinishAssume = onBack,
      )
    }

    // The overlay is declared last in the Box, so it draws over the layout. It is suppressed while
    // manual entry is open, even if flash is set.
    if (state.flash != ScanFlash.NONE && !state.showManualEntry) {
      ScanFlashOverlay(
        flash = state.flash,
        message = state.lastMessage,
        code = state.lastCode,
      )
    }
  }
}

/**
 * Stacks, top to bottom: header, session summary, camera area, last-read card, optional finalize
 * error, finalize button and hint. The camera area takes whatever height is left.
 */
@Composable
private fun ReceivePackagesLayout(
  state: br.com.obnomex.logistica.ui.scan.ScanUiState,
  cameraOk: Boolean,
  shouldShowRationale: Boolean,
  onRequestCam: () -> Unit,
  onBack: () -> Unit,
  onManual: () -> Unit,
  onScan: (String, String?) -> Unit,
  onOpenList: () -> Unit,
  onFinalize: () -> Unit,
) {
  Column(
    modifier = Modifier
      .fillMaxSize()
      .background(MaterialTheme.colorScheme.background)
      .safeStatusBar(),
  ) {
    ScanScreenHeader(title = "Receber pacotes", onBack = onBack, onManualEntryClick = onManual)
    SessionSummaryCard(
      lastCode = state.lastCode,
      count = state.sessionAcceptedCount,
      onClick = onOpenList,
      modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
    )

    // weight(1f) gives this box all the vertical space the fixed-height rows around it do not use.
    Box(
      modifier = Modifier
        .fillMaxWidth()
        .weight(1f)
        .padding(horizontal = 12.dp, vertical = 8.dp)
        .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(16.dp))
        .border(
          width = 1.dp,
          color = MaterialTheme.colorScheme.primary.copy(alpha = 0.35f),
          shape = RoundedCornerShape(16.dp),
        ),
      contentAlignment = Alignment.TopStart,
    ) {
      // Checked in this order: pausing wins over permission. A paused camera shows text, and the
      // scanner leaves composition even when permission is granted.
      if (state.pauseCamera) {
        Box(
          modifier = Modifier.fillMaxSize(),
          contentAlignment = Alignment.Center,
        ) {
          Text("Câmera pausada", color = managementMuted)
        }
      } else if (cameraOk) {
        // Later children of this Box draw on top of the scanner preview: the hint pill, the aiming
        // frame and the center line.
        CameraBarcodeScanner(modifier = Modifier.fillMaxSize(), onScan = onScan)
        Box(
          modifier = Modifier
            .align(Alignment.TopCenter)
            .padding(top = 12.dp)
            .background(
              Color.Black.copy(alpha = 0.55f),
              RoundedCornerShape(20.dp),
            )
            .padding(horizontal = 14.dp, vertical = 6.dp),
        ) {
          Text(
            "Aponte para o código do pacote",
            color = Color.White,
            fontSize = 13.sp,
          )
        }
        // Aiming frame, 78% of the width and 120dp tall. The 2dp line below is 72% wide, so it
        // sits inside the frame's edges.
        Box(
          modifier = Modifier
            .align(Alignment.Center)
            .fillMaxWidth(0.78f)
            .height(120.dp)
            .border(
              width = 2.dp,
              color = MaterialTheme.colorScheme.primary.copy(alpha = 0.85f),
              shape = RoundedCornerShape(8.dp),
            ),
        )
        Box(
          modifier = Modifier
            .align(Alignment.Center)
            .fillMaxWidth(0.72f)
            .height(2.dp)
            .background(MaterialTheme.colorScheme.primary),
        )
      } else if (shouldShowRationale) {
        // When the rationale should be shown, the text explains the need for the camera. Both
        // texts trigger the same permission request.
        PermissionPane(
          text = "Precisamos da câmera para bipar o código do pacote.",
          onRequest = onRequestCam,
        )
      } else {
        PermissionPane(
          text = "Permita a câmera para escanear as etiquetas.",
          onRequest = onRequestCam,
        )
      }
    }

    LastReadFeedbackCard(
      title = state.lastFeedbackTitle,
      code = state.lastCode,
      kind = state.lastFeedbackKind,
      message = state.lastMessage,
      modifier = Modifier.padding(horizontal = 16.dp),
    )

    // Hides the error while the confirm dialog is open, because that dialog shows it itself.
    val finalizeVisibleError =
      if (state.showFinalizeConfirm) null else state.finalizeError
    finalizeVisibleError?.let { err ->
      Text(
        text = err,
        modifier = Modifier.padding(horizontal = 16.dp),
        color = MaterialTheme.colorScheme.error,
        fontSize = 13.sp,
      )
    }

    // Disabled while any scan is being processed or finalizing is running. This keeps a finalize
    // from starting in the middle of a read.
    Button(
      onClick = onFinalize,
      enabled = !state.isBusy && !state.isFinalizing,
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 16.dp, vertical = 8.dp)
        .height(54.dp),
      shape = RoundedCornerShape(14.dp),
      colors = ButtonDefaults.buttonColors(
        containerColor = MaterialTheme.colorScheme.primary,
        contentColor = managementMintOnDark,
      ),
    ) {
      Text(
        if (state.isFinalizing) "Finalizando..." else "Finalizar recebimento",
        fontWeight = FontWeight.Bold,
      )
    }
    Text(
      text = "Finalize somente depois de bipar toda a carga.",
      modifier = Modifier
        .fillMaxWidth()
        .padding(bottom = 12.dp),
      color = managementMuted,
      fontSize = 12.sp,
      textAlign = TextAlign.Center,
    )
  }
}

/**
 * Tappable card that opens the session list and shows the last code, the session total and a label
 * from ReceiveSessionCopy.
 */
@Composable
private fun SessionSummaryCard(
  lastCode: String?,
  count: Int,
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
) {
  // The count is the session total, not how often this code was read. For example, lastCode
  // "ABC123" with count 5 shows "ABC123 × 5", while a null or blank code shows "Nenhum pacote
  // bipado".
  val last = lastCode?.takeIf { it.isNotBlank() }?.let { "$it × $count" } ?: "Nenhum pacote bipado"
  // The whole row is clickable. Its accessibility description comes from lastPackageA11y with the
  // raw lastCode, and the icons carry no description of their own.
  Row(
    modifier = modifier
      .fillMaxWidth()
      .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(14.dp))
      .border(
        1.dp,
        MaterialTheme.colorScheme.primary.copy(alpha = 0.25f),
        RoundedCornerShape(14.dp),
      )
      .clickable(onClick = onClick)
      .semantics { contentDescription = ReceiveSessionCopy.lastPackageA11y(lastCode, count) }
      .padding(14.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Column(modifier = Modifier.weight(1f)) {
      Text("Último pacote", color = managementMuted, fontSize = 12.sp)
      Text(
        last,
        color = MaterialTheme.colorScheme.primary,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
      )
      Text(
        ReceiveSessionCopy.receivedCountLabel(count),
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 14.sp,
      )
      Text(
        "Toque para ver os pacotes bipados",
        color = managementMuted,
        fontSize = 12.sp,
      )
    }
    Icon(
      imageVector = Icons.Outlined.List,
      contentDescription = null,
      tint = managementMuted,
    )
    Icon(
      imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
      contentDescription = null,
      tint = managementMuted,
    )
  }
}

/**
 * Shows the outcome of the most recent read. ScanFlash sets the accent color and icon, and the
 * message is shown only for non-success results.
 */
@Composable
private fun LastReadFeedbackCard(
  title: String?,
  code: String?,
  kind: ScanFlash,
  message: String,
  modifier: Modifier = Modifier,
) {
  // With neither a title nor a code there is nothing to report, so only an 8dp gap is kept and the
  // function returns early.
  if (title.isNullOrBlank() && code.isNullOrBlank()) {
    Spacer(modifier = modifier.height(8.dp))
    return
  }
  // NONE falls to the else branch and uses the primary color, the same as SUCCESS.
  val accent = when (kind) {
    ScanFlash.SUCCESS -> MaterialTheme.colorScheme.primary
    ScanFlash.DUPLICATE -> Color(0xFFE67E22)
    ScanFlash.ERROR -> MaterialTheme.colorScheme.error
    else -> MaterialTheme.colorScheme.primary
  }
  Row(
    modifier = modifier
      .fillMaxWidth()
      .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(14.dp))
      .padding(12.dp),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(12.dp),
  ) {
    Box(
      modifier = Modifier
        .size(40.dp)
        .background(accent.copy(alpha = 0.2f), CircleShape),
      contentAlignment = Alignment.Center,
    ) {
      Icon(
        imageVector = when (kind) {
          // Only SUCCESS shows a check. DUPLICATE, ERROR and NONE all show the warning icon.
          ScanFlash.SUCCESS -> Icons.Filled.Check
          else -> Icons.Filled.Warning
        },
        contentDescription = null,
        tint = accent,
      )
    }
    Column(modifier = Modifier) {
      // A null title falls back to "Última leitura". A blank but non-null title is drawn as is,
      // which can only happen when a code is present.
      Text(title ?: "Última leitura", color = accent, fontWeight = FontWeight.SemiBold)
      if (!code.isNullOrBlank()) {
        Text(
          code,
          color = MaterialTheme.colorScheme.onSurface,
          fontSize = 18.sp,
          fontWeight = FontWeight.Bold,
        )
      }
      // On success the code and title are enough, so the message is shown only for other kinds and
      // only when it is not blank.
      if (kind != ScanFlash.SUCCESS && message.isNotBlank()) {
        Text(message, color = managementMuted, fontSize = 12.sp)
      }
    }
  }
}

/**
 * Lists the codes in the order given, with a count label taken from the count argument rather than
 * from items.size.
 */
@Composable
private fun ReceiveSessionListDialog(
  count: Int,
  items: List<ReceiveSessionItem>,
  onDismiss: () -> Unit,
) {
  AlertDialog(
    onDismissRequest = onDismiss,
    title = { Text("Pacotes desta sessão") },
    text = {
      Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
          ReceiveSessionCopy.receivedCountLabel(count),
          color = managementMuted,
        )
        if (items.isEmpty()) {
          Text("Nenhum pacote bipado nesta sessão.", color = managementMuted)
        } else {
          // The fixed 320dp height gives the lazy list a bounded height inside the dialog's
          // Column, so long sessions scroll within the dialog.
          LazyColumn(
            modifier = Modifier.height(320.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
          ) {
            // Numbering is 1-based: the item at index 0 is shown as "1. <code>".
            itemsIndexed(items) { index, row ->
              Column(modifier = Modifier.fillMaxWidth()) {
                Text(
                  "${index + 1}. ${row.code}",
                  fontWeight = FontWeight.SemiBold,
                )
              }
            }
          }
        }
      }
    },
    confirmButton = {
      TextButton(onClick = onDismiss) { Text("X") }
    },
  )
}

/**
 * Layout for every mode except HUB_BIP: header, camera area, then the last code and message.
 * ASSUME_CUSTODY adds a session count and a finish button.
 */
@Composable
private fun GenericScanLayout(
  title: String,
  state: br.com.obnomex.logistica.ui.scan.ScanUiState,
  mode: ScanMode,
  cameraOk: Boolean,
  shouldShowRationale: Boolean,
  onRequestCam: () -> Unit,
  onBack: () -> Unit,
  onManual: () -> Unit,
  onScan: (String, String?) -> Unit,
  onFinishAssume: () -> Unit,
) {
  Column(
    modifier = Modifier
      .fillMaxSize()
      .background(MaterialTheme.colorScheme.background)
      .safeStatusBar(),
  ) {
    ScanScreenHeader(title = title, onBack = onBack, onManualEntryClick = onManual)

    Box(
      modifier = Modifier
        .fillMaxWidth()
        .weight(1f)
        .padding(horizontal = 12.dp)
        .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(16.dp)),
      contentAlignment = Alignment.TopStart,
    ) {
      // Same precedence as the receiving layout: pause first, then granted permission, then
      // rationale, then the plain request.
      when {
        state.pauseCamera -> {
          Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Câmera pausada", color = managementMuted)
          }
        }
        cameraOk -> CameraBarcodeScanner(modifier = Modifier.fillMaxSize(), onScan = onScan)
        shouldShowRationale ->
          PermissionPane(
            text = "Precisamos da camera para bipar barcode e QR da etiqueta.",
            onRequest = onRequestCam,
          )
        else ->
          PermissionPane(
            text = "Permita a camera para escanear as etiquetas.",
            onRequest = onRequestCam,
          )
      }
    }

    Column(
      modifier = Modifier
        .fillMaxWidth()
        .padding(16.dp),
      verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
      // Shows "-" only when lastCode is null. An empty string is drawn as empty text.
      Text(
        state.lastCode ?: "-",
        color = MaterialTheme.colorScheme.primary,
        fontSize = 28.sp,
        fontWeight = FontWeight.Bold,
      )
      Text(
        state.lastMessage,
        color = MaterialTheme.colorScheme.onBackground,
        fontSize = 16.sp,
      )
      // The finish button needs at least one accepted package. With sessionAcceptedCount 0 it
      // stays disabled, and with 3 it is enabled and calls onFinishAssume.
      if (mode == ScanMode.ASSUME_CUSTODY) {
        Text(
          "${state.sessionAcceptedCount} pacote(s) assumido(s) nesta sessão",
          color = MaterialTheme.colorScheme.primary,
          fontWeight = FontWeight.SemiBold,
        )
        Button(
          onClick = onFinishAssume,
          enabled = state.sessionAcceptedCount > 0,
          modifier = Modifier
            .fillMaxWidth()
            .height(52.dp),
          shape = RoundedCornerShape(14.dp),
        ) {
          Text("Finalizar", fontWeight = FontWeight.Bold)
        }
      } else {
        Text(
          "Só o ID principal (11 dígitos 47…) conta.",
          color = managementMuted,
          fontSize = 13.sp,
        )
      }
    }
  }
}

/**
 * Full-screen colored panel shown after a read, with an icon, the code when present, and the
 * message.
 */
@Composable
private fun ScanFlashOverlay(flash: ScanFlash, message: String, code: String?) {
  // This when has no else branch, so it compiles only while these four cases cover every ScanFlash
  // value.
  val color = when (flash) {
    ScanFlash.SUCCESS -> Color(0xFF1B8A5A)
    ScanFlash.DUPLICATE -> Color(0xFFE67E22)
    ScanFlash.ERROR -> Color(0xFFB3261E)
    ScanFlash.NONE -> Color.Transparent
  }
  // fillMaxSize with an opaque color hides the layout underneath. The transparent NONE color is
  // never reached from ScanScreen, which draws this only when flash is not NONE.
  Box(
    modifier = Modifier
      .fillMaxSize()
      .background(color),
    contentAlignment = Alignment.Center,
  ) {
    Column(
      modifier = Modifier.padding(24.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
      verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
      Box(
        modifier = Modifier
          .size(120.dp)
          .background(Color.White.copy(alpha = 0.2f), CircleShape),
        contentAlignment = Alignment.Center,
      ) {
        Icon(
          imageVector = when (flash) {
            // As in the feedback card, only SUCCESS gets a check icon, and every other flash shows
            // a warning.
            ScanFlash.SUCCESS -> Icons.Filled.Check
            else -> Icons.Filled.Warning
          },
          contentDescription = null,
          modifier = Modifier.size(72.dp),
          tint = Color.White,
        )
      }
      // The code line is skipped for a null or blank code, leaving just the icon and message.
      if (!code.isNullOrBlank()) {
        Text(
          code,
          color = Color.White,
          fontSize = 28.sp,
          fontWeight = FontWeight.Bold,
          textAlign = TextAlign.Center,
        )
      }
      Text(
        message,
        color = Color.White,
        fontSize = 20.sp,
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.Center,
      )
    }
  }
}

/**
 * Centered explanation plus a button that calls onRequest, which both layouts wire to the camera
 * permission request.
 */
@Composable
private fun PermissionPane(text: String, onRequest: () -> Unit) {
  Column(
    modifier = Modifier
      .fillMaxSize()
      .padding(24.dp),
    verticalArrangement = Arrangement.Center,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    Text(text, color = MaterialTheme.colorScheme.onSurface)
    Button(
      onClick = onRequest,
      modifier = Modifier
        .padding(top = 16.dp)
        .height(52.dp),
    ) { Text("Permitir camera") }
  }
}

/**
 * Title shown in the generic layout's header. This when is exhaustive with no else branch, so
 * every ScanMode must be listed here.
 */
private fun modeTitle(mode: ScanMode): String =
  when (mode) {
    ScanMode.IDENTIFY -> "Consultar"
    ScanMode.RECEIVE_AT_AGENCY -> "Recebimento"
    ScanMode.ASSUME_CUSTODY -> "Assumir rota"
    ScanMode.RETURN_TO_AGENCY -> "Devolucao"
    ScanMode.DELIVERY_CHECK -> "Checagem"
    ScanMode.HUB_BIP -> "Receber pacotes"
    ScanMode.HUB_CONFIRM_DELIVERY -> "Baixa hub"
  }
