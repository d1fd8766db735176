/*
 * Drives the package-scanning screen. Camera reads and typed codes pass a chain of gates: busy,
 * active error flash, finalizing, camera lock, same-code debounce and the in-flight set. They are
 * then normalized and sent to the PackageRepository operation chosen by the current ScanMode. Each
 * outcome is folded into one ScanUiState flow, together with a vibration, a sound and a timed
 * flash that clears itself. In HUB_BIP mode a receive session persisted through
 * ReceiveSessionPrefs is resumed by setMode, grows with each accepted code, and is closed by the
 * finalize flow, which syncs and then offers to alert drivers.
 */
package br.com.obnomex.logistica.ui.scan

import android.app.Application
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import br.com.obnomex.logistica.data.remote.HubPickupAlertDto
import br.com.obnomex.logistica.data.prefs.ReceiveSessionPrefs
import br.com.obnomex.logistica.data.prefs.ReceiveSessionSnapshot
import br.com.obnomex.logistica.data.repository.PackageRepository
import br.com.obnomex.logistica.data.repository.ScanApplyResult
import br.com.obnomex.logistica.data.repository.SyncRepository
import br.com.obnomex.logistica.domain.custody.ScanMode
import br.com.obnomex.logistica.domain.packageid.BarcodeFrameSelector
import br.com.obnomex.logistica.domain.packageid.PackageCode
import br.com.obnomex.logistica.domain.packageid.PackageCodeNormalizer
import br.com.obnomex.logistica.domain.packageid.PackageCodeParseResult
import br.com.obnomex.logistica.domain.scan.ScanInputSource
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * ViewModel da tela de leitura: delega ao PackageRepository conforme o modo,
 * com resumo da sessão e feedback visual/sonoro/háptico.
 *
 * Câmera: trava curta entre bips + debounce por código aceito.
 */
class ScanViewModel(
    private val repository: PackageRepository,
    private val syncRepository: SyncRepository?,
    private val receiveSessionPrefs: ReceiveSessionPrefs?,
    private val app: Application
) : ViewModel() {

    /**
     * Single source of truth for the screen. Every method changes it through update, so each
     * coroutine applies its change atomically to the latest value.
     */
    private val _uiState = MutableStateFlow(ScanUiState())
    val uiState: StateFlow<ScanUiState> = _uiState.asStateFlow()

    /**
     * Pending coroutine that resets flash to NONE. showFlash cancels it, so an older timer never
     * clears a newer flash early.
     */
    private var flashJob: Job? = null
    /**
     * Together with lastAcceptedCode, this feeds the camera same-code debounce in submitRaw. Both
     * are set as soon as a code passes the gates, before the repository result is known.
     */
    private var lastAcceptedAtMs = 0L
    private var lastAcceptedCode: String? = null
    /**
     * Epoch milliseconds before which camera reads are dropped. It is set to now plus 550 ms after
     * each accepted camera code, and manual entry ignores it.
     */
    private val cameraLockUntilMs = AtomicLong(0L)
    /**
     * Codes currently being applied. A failed add makes a second submit of the same code a no-op
     * until apply removes it on its exit paths.
     */
    private val inFlightCodes = ConcurrentHashMap.newKeySet<String>()
    /**
     * In-memory copy of the persisted hub receive session. It is null outside HUB_BIP, before
     * bootstrap finishes and after finalization; apply then tries to reload the open session from
     * prefs.
     */
    private var receiveSession: ReceiveSessionSnapshot? = null
    /**
     * Kept so that a later setMode can cancel a bootstrap that has not finished yet.
     */
    private var receiveBootstrapJob: Job? = null

    /**
     * Resets session counts, dialogs, receive list and feedback fields, so nothing from the
     * previous mode shows in the new one.
     */
    fun setMode(mode: ScanMode) {
        _uiState.update {
            it.copy(
                mode = mode,
                lastMessage = modeHint(mode),
                lastCode = null,
                isError = false,
                flash = ScanFlash.NONE,
                sessionAcceptedCount = 0,
                showManualEntry = false,
                manualError = null,
                showSessionList = false,
                showFinalizeConfirm = false,
                finalizeError = null,
                showCallDriversAfterFinalize = false,
                isCallingDrivers = false,
                callDriversMessage = null,
                receiveItems = emptyList(),
                lastFeedbackTitle = null,
                lastFeedbackKind = ScanFlash.NONE,
                pauseCamera = false
            )
        }
        // lastAcceptedAtMs is left as is, but with lastAcceptedCode null the debounce comparison
        // fails for every code, so the debounce is effectively reset.
        lastAcceptedCode = null
        inFlightCodes.clear()
        receiveSession = null
        // Cancelling first stops a slow bootstrap from an earlier HUB_BIP selection from writing
        // its session after the mode has changed.
        receiveBootstrapJob?.cancel()
        receiveBootstrapJob = if (mode == ScanMode.HUB_BIP) {
            viewModelScope.launch { bootstrapHubReceive() }
        } else {
            null
        }
    }

    /**
     * Resumes or starts the persisted session for the signed-in user and mirrors it into the
     * state. It does nothing when no prefs were supplied or when the first emitted session is
     * null.
     */
    private suspend fun bootstrapHubReceive() {
        val prefs = receiveSessionPrefs ?: return
        val user = repository.observeSession().first() ?: return
        // A blank agencyId falls back to agencyNumber. For example, agencyId "" with agencyNumber
        // "12" keys the session by "12".
        val agencyKey = user.agencyId.ifBlank { user.agencyNumber }
        val session = prefs.resumeOrStart(agencyKey, user.userId)
        receiveSession = session
        refreshReceiveUi()
    }

    /**
     * Each open/dismiss pair toggles pauseCamera together with its dialog flag, so the camera
     * stops reading while an overlay covers it.
     */
    fun openManualEntry() {
        _uiState.update { it.copy(showManualEntry = true, manualError = null, pauseCamera = true) }
    }

    fun dismissManualEntry() {
        _uiState.update { it.copy(showManualEntry = false, manualError = null, pauseCamera = false) }
    }

    fun openSessionList() {
        _uiState.update { it.copy(showSessionList = true, pauseCamera = true) }
    }

    fun dismissSessionList() {
        _uiState.update { it.copy(showSessionList = false, pauseCamera = false) }
    }

    fun requestFinalize() {
        // With no accepted codes, only finalizeError is set and the confirm dialog never opens.
        if (_uiState.value.sessionAcceptedCount <= 0) {
            _uiState.update {
                it.copy(finalizeError = "Nenhum pacote foi recebido nesta sessão.")
            }
            return
        }
        _uiState.update { it.copy(showFinalizeConfirm = true, finalizeError = null, pauseCamera = true) }
    }

    fun dismissFinalizeConfirm() {
        _uiState.update { it.copy(showFinalizeConfirm = false, isFinalizing = false, pauseCamera = false) }
    }

    /**
     * Marks the session as finalizing, tries a sync capped at 8 seconds, and marks it finalized
     * whatever the sync did. It then switches to the call-drivers prompt with the camera still
     * paused.
     */
    fun confirmFinalize(onDone: () -> Unit) {
        // Ignores repeated taps once a running finalize has set isFinalizing.
        if (_uiState.value.isFinalizing) return
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    showFinalizeConfirm = false,
                    finalizeError = null,
                    isFinalizing = true,
                    pauseCamera = true
                )
            }
            receiveSessionPrefs?.markFinalizing()
            // runCatching absorbs a failed sync and the timeout exception from withTimeout, so
            // finalization goes on when offline or on a slow network. A null syncRepository makes
            // the block a no-op.
            runCatching {
                withTimeout(8_000) { syncRepository?.syncIfOnline(true) }
            }
            receiveSessionPrefs?.markFinalized()
            // The local session and the receive list are both cleared, so the screen shows zero
            // until a new session is loaded.
            receiveSession = null
            _uiState.update {
                it.copy(
                    lastCode = null,
                    sessionAcceptedCount = 0,
                    showFinalizeConfirm = false,
                    isFinalizing = false,
                    showCallDriversAfterFinalize = true,
                    isCallingDrivers = false,
                    callDriversMessage = null,
                    receiveItems = emptyList(),
                    pauseCamera = true
                )
            }
        }
    }

    /**
     * Skips the alert, restores the camera and hands navigation back through onDone.
     */
    fun dismissCallDriversAndGoHome(onDone: () -> Unit) {
        _uiState.update {
            it.copy(
                showCallDriversAfterFinalize = false,
                isCallingDrivers = false,
                callDriversMessage = null,
                pauseCamera = false
            )
        }
        onDone()
    }

    /**
     * Success and failure both close the prompt and call onDone; they differ only in
     * callDriversMessage.
     */
    fun confirmCallDriversAndGoHome(onDone: () -> Unit) {
        if (_uiState.value.isCallingDrivers) return
        viewModelScope.launch {
            _uiState.update { it.copy(isCallingDrivers = true, callDriversMessage = null) }
            try {
                // A null result, including the case with no syncRepository, leaves the message
                // null. A packageCount of 7 yields "Motoristas avisados: 7 pacote(s).".
                val result: HubPickupAlertDto? = syncRepository?.createHubPickupAlert(null)
                _uiState.update {
                    it.copy(
                        showCallDriversAfterFinalize = false,
                        isCallingDrivers = false,
                        callDriversMessage = if (result != null) {
                            "Motoristas avisados: ${result.packageCount} pacote(s)."
                        } else {
                            null
                        },
                        pauseCamera = false
                    )
                }
                onDone()
            } catch (e: Exception) {
                // On failure the exception message is shown, or a fixed fallback when it has none.
                _uiState.update {
                    it.copy(
                        showCallDriversAfterFinalize = false,
                        isCallingDrivers = false,
                        callDriversMessage = e.message ?: "Não foi possível chamar agora",
                        pauseCamera = false
                    )
                }
                onDone()
            }
        }
    }

    fun onRawScan(raw: String, format: String?) {
        // Camera entry point. The barcode format goes on to the normalizer unchanged.
        submitRaw(raw, format, ScanInputSource.CAMERA)
    }

    /** Leitura manual digitada pelo operador. */
    fun onManualCode(codeDigits: String) {
        // Uses the fixed format tag "MANUAL". It skips the camera-only gates (flash, lock,
        // debounce) but not isBusy, isFinalizing or the in-flight set.
        submitRaw(codeDigits, "MANUAL", ScanInputSource.MANUAL)
    }

    /**
     * Cheap state checks run first, then the time lock, then parsing. Only parsed codes touch the
     * debounce and lock, so a rejected read never starts the 550 ms camera lock.
     */
    private fun submitRaw(raw: String, format: String?, source: ScanInputSource) {
        val now = System.currentTimeMillis()
        val state = _uiState.value
        // One repository call at a time. While apply runs, new reads from any source are dropped,
        // not queued.
        if (state.isBusy) return
        // While an ERROR or DUPLICATE flash is showing (900 ms), camera reads are dropped, so the
        // operator sees the problem before the next bip.
        if (source == ScanInputSource.CAMERA &&
            (state.flash == ScanFlash.ERROR || state.flash == ScanFlash.DUPLICATE)
        ) {
            return
        }
        if (state.isFinalizing) return

        if (source == ScanInputSource.CAMERA && now < cameraLockUntilMs.get()) {
            return
        }

        when (val parsed = PackageCodeNormalizer.fromScan(raw, format)) {
            is PackageCodeParseResult.Rejected -> {
                // Auxiliary barcodes that the selector marks as silent are dropped without
                // feedback, so a label with several barcodes does not flash errors.
                if (source == ScanInputSource.CAMERA &&
                    BarcodeFrameSelector.isSilentAuxiliaryReject(parsed.reason)
                ) {
                    return
                }
                // Reasons containing "não é ID" or "não é o ID" become a single auxiliary-code
                // message, and blank reasons become a generic one. Any other reason is shown as
                // is.
                val msg = when {
                    parsed.reason.contains("não é ID", ignoreCase = true) ||
                        parsed.reason.contains("não é o ID", ignoreCase = true) ->
                        "Código auxiliar não aceito"
                    parsed.reason.isBlank() -> "Código inválido"
                    else -> parsed.reason
                }
                // Manual errors stay inside the entry dialog. Camera errors use the flash, which
                // also blocks camera reads while it lasts.
                if (source == ScanInputSource.MANUAL) {
                    _uiState.update { it.copy(manualError = msg) }
                } else {
                    showFlash(ScanFlash.ERROR, msg, code = null, feedbackTitle = "Não foi possível receber")
                }
                return
            }
            is PackageCodeParseResult.Ok -> {
                val code = parsed.code.value
                // Example: a code repeated 600 ms after acceptance passes in HUB_BIP (500 ms
                // window) but is dropped in other modes (2,500 ms window). A different code is
                // held back only by the 550 ms camera lock.
                val debounceMs = if (_uiState.value.mode == ScanMode.HUB_BIP) {
                    SAME_CODE_DEBOUNCE_HUB_MS
                } else {
                    SAME_CODE_DEBOUNCE_DEFAULT_MS
                }
                if (source == ScanInputSource.CAMERA &&
                    code == lastAcceptedCode &&
                    now - lastAcceptedAtMs < debounceMs
                ) {
                    return
                }
                // Even a manual entry is ignored while the same code is still being applied.
                if (!inFlightCodes.add(code)) return
                lastAcceptedCode = code
                lastAcceptedAtMs = now
                if (source == ScanInputSource.CAMERA) {
                    cameraLockUntilMs.set(now + CAMERA_INTER_BIP_LOCK_MS)
                }
                // Looks in both the session snapshot and the list held in the state.
                val inSessionAlready = _uiState.value.mode == ScanMode.HUB_BIP &&
                    (receiveSession?.items?.any { it.code == code } == true ||
                        _uiState.value.receiveItems.any { it.code == code })
                // Na câmera, o bip de sucesso toca já na leitura; o resultado não repete o som.
                val soundAlreadyPlayed = source == ScanInputSource.CAMERA && !inSessionAlready
                if (soundAlreadyPlayed) {
                    showFlash(
                        ScanFlash.SUCCESS,
                        "Pacote recebido",
                        code,
                        feedbackTitle = "Pacote recebido"
                    )
                }
                apply(code, _uiState.value.mode, source, soundAlreadyPlayed)
            }
        }
    }

    /**
     * Runs the mode's repository operation in a coroutine with isBusy set. Each return path clears
     * isBusy and releases the code from inFlightCodes.
     */
    private fun apply(
        codeValue: String,
        mode: ScanMode,
        source: ScanInputSource,
        soundAlreadyPlayed: Boolean = false
    ) {
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isBusy = true,
                    manualError = null
                )
            }

            if (mode == ScanMode.HUB_BIP) {
                // If the bootstrap has not finished or the session was cleared, the open session
                // is read from prefs. This gives duplicate detection and addConfirmed a session to
                // work with.
                if (receiveSession == null) {
                    receiveSessionPrefs?.getOpenSession()?.let { saved ->
                        receiveSession = saved
                    }
                }
                val duplicateInSession = receiveSession?.items?.any { it.code == codeValue } == true ||
                    _uiState.value.receiveItems.any { it.code == codeValue }
                // A repeat is answered locally only when a local record exists and is neither with
                // a DRIVER, nor in state EXCLUIDO_DA_AGENCIA, nor with custodian NONE. Otherwise
                // it goes to the repository again, so a package that left with a driver can be
                // received again.
                if (duplicateInSession) {
                    // Ainda com agência se o banco disser que ainda é nossa; evita ir pro servidor.
                    val entity = repository.findPackageByCode(codeValue)
                    // equals on a null receiver gives false for both flags. A missing entity is
                    // then sent on through the entity != null check.
                    val driverAlready = entity?.currentCustodianType.equals("DRIVER", ignoreCase = true)
                    val stillNotInAgency = entity?.state.equals("EXCLUIDO_DA_AGENCIA", ignoreCase = true) ||
                        entity?.currentCustodianType.equals("NONE", ignoreCase = true)
                    if (!driverAlready && !stillNotInAgency && entity != null) {
                        inFlightCodes.remove(codeValue)
                        if (source == ScanInputSource.MANUAL) {
                            _uiState.update { it.copy(isBusy = false, manualError = "Pacote já recebido nesta sessão") }
                        } else {
                            _uiState.update { it.copy(isBusy = false) }
                            showFlash(
                                ScanFlash.DUPLICATE,
                                message = "Este código já consta nesta sessão.",
                                code = codeValue,
                                feedbackTitle = "Pacote já recebido"
                            )
                        }
                        return@launch
                    }
                }
            }

            val code = PackageCode(codeValue)
            // A new UUID is made for each attempt, so a retry after a failure carries a new event
            // id.
            val eventId = UUID.randomUUID().toString()
            val sourceTag = source.name
            val result = try {
                when (mode) {
                    ScanMode.IDENTIFY -> repository.identify(code)
                    ScanMode.RECEIVE_AT_AGENCY ->
                        repository.receiveAtAgency(code, eventId, sourceTag)
                    ScanMode.ASSUME_CUSTODY ->
                        repository.assignToCurrentDriver(code, eventId)
                    ScanMode.RETURN_TO_AGENCY ->
                        repository.returnToAgency(code, eventId)
                    ScanMode.DELIVERY_CHECK ->
                        ScanApplyResult.Rejected("Use a tela Entregar.")
                    ScanMode.HUB_BIP ->
                        repository.hubBipPackage(code, eventId, sourceTag)
                    ScanMode.HUB_CONFIRM_DELIVERY ->
                        repository.hubConfirmDelivery(code, eventId)
                }
            } catch (e: Exception) {
                // Releasing the code allows an immediate manual retry. lastAcceptedCode stays set,
                // so a camera retry of the same code still waits out the debounce.
                inFlightCodes.remove(codeValue)
                val msg = e.message ?: "Sem conexão. Tente novamente."
                _uiState.update { it.copy(isBusy = false) }
                if (source == ScanInputSource.MANUAL) {
                    _uiState.update { it.copy(manualError = msg) }
                } else {
                    showFlash(ScanFlash.ERROR, msg, code = codeValue, feedbackTitle = "Não foi possível receber")
                }
                return@launch
            }

            // Only Created counts as a session accept. ReturnedToAgency flashes success unless its
            // message contains "já aplicada", and Identified flashes success even for an unknown
            // code.
            val countAsSessionAccept = result is ScanApplyResult.Created
            val flashKind: ScanFlash = when {
                countAsSessionAccept ||
                    (result is ScanApplyResult.ReturnedToAgency && !result.message.contains("já aplicada")) ->
                    ScanFlash.SUCCESS
                result is ScanApplyResult.Identified -> ScanFlash.SUCCESS
                result is ScanApplyResult.AlreadyExists -> ScanFlash.DUPLICATE
                else -> ScanFlash.ERROR
            }
            val message = formatResult(result)
            // accepted drives session counting and dialog closing. In HUB_BIP a ReturnedToAgency
            // also counts, while IDENTIFY, RETURN_TO_AGENCY and HUB_CONFIRM_DELIVERY never accept.
            val accepted = when (mode) {
                ScanMode.ASSUME_CUSTODY ->
                    countAsSessionAccept
                ScanMode.HUB_BIP ->
                    countAsSessionAccept || result is ScanApplyResult.ReturnedToAgency
                ScanMode.RECEIVE_AT_AGENCY ->
                    countAsSessionAccept
                else -> false
            }

            if (mode == ScanMode.HUB_BIP && accepted) {
                // Without a sessionId or prefs the snapshot is null and the previous session is
                // kept. refreshReceiveUi still re-syncs the state from it.
                val sessionId = receiveSession?.sessionId
                val snapshot = if (sessionId != null) {
                    receiveSessionPrefs?.addConfirmed(sessionId, codeValue, source.name)
                } else {
                    null
                }
                if (snapshot != null) {
                    receiveSession = snapshot
                }
                refreshReceiveUi()
            }

            // Titles are produced only in HUB_BIP. Other modes pass null, and showFlash then keeps
            // the previous title.
            val feedbackTitle = when (mode) {
                ScanMode.HUB_BIP -> when {
                    flashKind == ScanFlash.SUCCESS && accepted -> "Pacote recebido"
                    flashKind == ScanFlash.DUPLICATE -> "Pacote já recebido"
                    else -> "Não foi possível receber"
                }
                else -> null
            }

            _uiState.update {
                // HUB_BIP takes the persisted confirmedCount, or the current count when there is
                // no session. Other modes add one only for an accepted ASSUME_CUSTODY result.
                val newCount = when (mode) {
                    ScanMode.HUB_BIP -> receiveSession?.confirmedCount ?: it.sessionAcceptedCount
                    else -> it.sessionAcceptedCount + if (accepted && mode == ScanMode.ASSUME_CUSTODY) 1 else 0
                }
                it.copy(
                    isBusy = false,
                    lastMessage = message,
                    lastCode = codeValue,
                    isError = flashKind == ScanFlash.ERROR,
                    sessionAcceptedCount = newCount,
                    showManualEntry = if (source == ScanInputSource.MANUAL && flashKind == ScanFlash.SUCCESS && accepted)
                        false
                    else
                        it.showManualEntry,
                    manualError = if (source == ScanInputSource.MANUAL && !accepted) message else null,
                    lastFeedbackKind = flashKind,
                    lastFeedbackTitle = feedbackTitle,
                    pauseCamera = if (source == ScanInputSource.MANUAL && flashKind == ScanFlash.SUCCESS && accepted)
                        false
                    else
                        it.pauseCamera
                )
            }

            // Sound is skipped only for a success whose bip already played in submitRaw.
            val playSound = !(flashKind == ScanFlash.SUCCESS && soundAlreadyPlayed)
            // Camera results always flash. Manual results flash only on an accepted success, and
            // other manual outcomes get vibration and sound while the message appears in the
            // dialog.
            if (source == ScanInputSource.CAMERA || (flashKind == ScanFlash.SUCCESS && accepted)) {
                showFlash(
                    kind = flashKind,
                    message = message,
                    code = codeValue,
                    feedbackTitle = feedbackTitle,
                    playSound = playSound
                )
            } else if (source == ScanInputSource.MANUAL && !accepted) {
                vibrate(flashKind)
                if (playSound) ScanFeedbackSound.play(flashKind)
            }
            // The code is released only after the state and feedback are updated, so a re-read
            // cannot slip in mid-update.
            inFlightCodes.remove(codeValue)
        }
    }

    /**
     * With no session the count drops to 0 and the list empties, while lastCode keeps its previous
     * value.
     */
    private fun refreshReceiveUi() {
        val session = receiveSession
        _uiState.update {
            it.copy(
                sessionAcceptedCount = session?.confirmedCount ?: 0,
                lastCode = session?.lastCode ?: it.lastCode,
                receiveItems = session?.items ?: emptyList()
            )
        }
    }

    /**
     * Vibrates, optionally plays sound, shows the flash, then schedules its reset. A null code or
     * title keeps the previous one.
     */
    private fun showFlash(
        kind: ScanFlash,
        message: String,
        code: String?,
        feedbackTitle: String?,
        playSound: Boolean = true
    ) {
        vibrate(kind)
        if (playSound) {
            ScanFeedbackSound.play(kind)
        }
        flashJob?.cancel()
        _uiState.update {
            it.copy(
                lastMessage = message,
                lastCode = code ?: it.lastCode,
                isError = kind == ScanFlash.ERROR || kind == ScanFlash.DUPLICATE,
                flash = kind,
                lastFeedbackTitle = feedbackTitle ?: it.lastFeedbackTitle,
                lastFeedbackKind = kind
            )
        }
        // Flashes last 280 ms for a hub success, 500 ms for another success, and 900 ms for
        // DUPLICATE, ERROR or NONE.
        val durationMs = when {
            _uiState.value.mode == ScanMode.HUB_BIP && kind == ScanFlash.SUCCESS -> 280L
            kind == ScanFlash.SUCCESS -> 500L
            else -> 900L
        }
        flashJob = viewModelScope.launch {
            delay(durationMs)
            _uiState.update { it.copy(flash = ScanFlash.NONE) }
        }
    }

    private fun vibrate(kind: ScanFlash) {
        // API 31 and above use the default vibrator from VibratorManager, and older versions use
        // the Vibrator service. With no vibrator nothing happens.
        val vibrator: Vibrator? = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            app.getSystemService(VibratorManager::class.java)?.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            app.getSystemService(Vibrator::class.java)
        }
        val v = vibrator ?: return
        // Pulse length grows with severity: 40, 120 and 200 ms. NONE returns without vibrating.
        val millis = when (kind) {
            ScanFlash.SUCCESS -> 40L
            ScanFlash.DUPLICATE -> 120L
            ScanFlash.ERROR -> 200L
            ScanFlash.NONE -> return
        }
        v.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE))
    }

    /**
     * Most results carry their own message. Identified builds one from the code, plus the state
     * when the package is known.
     */
    private fun formatResult(result: ScanApplyResult): String = when (result) {
        is ScanApplyResult.Created -> result.message
        is ScanApplyResult.AlreadyExists -> result.message
        is ScanApplyResult.ReturnedToAgency -> result.message
        is ScanApplyResult.RemovedFromAgency -> result.message
        is ScanApplyResult.DeliveryCancelled -> result.message
        is ScanApplyResult.Identified ->
            if (result.known) "Pacote ${result.code.value} — estado ${result.state}"
            else "Código ${result.code.value} (ainda não cadastrado)"
        is ScanApplyResult.Rejected -> result.message
    }

    /**
     * Every mode but DELIVERY_CHECK shares the aim-at-the-code hint shown after setMode.
     */
    private fun modeHint(mode: ScanMode) = when (mode) {
        ScanMode.IDENTIFY,
        ScanMode.RECEIVE_AT_AGENCY,
        ScanMode.ASSUME_CUSTODY,
        ScanMode.RETURN_TO_AGENCY,
        ScanMode.HUB_BIP,
        ScanMode.HUB_CONFIRM_DELIVERY -> "Aponte para o código do pacote"
        ScanMode.DELIVERY_CHECK -> "Checagem de entrega."
    }

    /**
     * The optional dependencies default to null. Without prefs, HUB_BIP runs with no persisted
     * session; without a sync repository, finalize skips syncing and the driver alert yields no
     * message.
     */
    class Factory(
        private val repository: PackageRepository,
        private val app: Application,
        private val syncRepository: SyncRepository? = null,
        private val receiveSessionPrefs: ReceiveSessionPrefs? = null
    ) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked because create returns a ScanViewModel whatever modelClass asks
         * for.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            ScanViewModel(repository, syncRepository, receiveSessionPrefs, app) as T
    }

    companion object {
        /** Bloqueio após cada bip da câmera (próximo código natural). */
        private const val CAMERA_INTER_BIP_LOCK_MS = 550L
        /** Mesmo código não passa em menos que isto (anti-burst / rotação). */
        private const val SAME_CODE_DEBOUNCE_DEFAULT_MS = 2_500L
        /**
         * The hub window is shorter than the default, so the same code can be read again sooner in
         * HUB_BIP.
         */
        private const val SAME_CODE_DEBOUNCE_HUB_MS = 500L
    }
}
