/*
 * Drives a package delivery screen through scan, form, confirm and success phases, shared by
 * driver (MOTORISTA) and hub modes. Two collectors started in init keep the known codes and the
 * CPF and selection settings in one state flow. Scans and multi-selection add a code to the
 * checked set only when it is known. In driver mode, an unknown code can open a custody prompt
 * that blocks all scanning until it is confirmed or declined. deliver checks the form again,
 * copies the recipient data, needs a GPS fix in driver mode, records the delivery and resets.
 * Every feedback flash vibrates and is cleared by one shared timer job.
 */
package br.com.obnomex.logistica.ui.delivery

import android.app.Application
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import br.com.obnomex.logistica.data.local.entity.PackageEntity
import br.com.obnomex.logistica.data.repository.DeliverySettingsRepository
import br.com.obnomex.logistica.data.repository.PackageRepository
import br.com.obnomex.logistica.data.repository.ScanApplyResult
import br.com.obnomex.logistica.domain.delivery.RecipientPasteParser
import br.com.obnomex.logistica.domain.document.Cpf
import br.com.obnomex.logistica.domain.packageid.BarcodeFrameSelector
import br.com.obnomex.logistica.domain.packageid.PackageCode
import br.com.obnomex.logistica.domain.packageid.PackageCodeNormalizer
import br.com.obnomex.logistica.domain.packageid.PackageCodeParseResult
import br.com.obnomex.logistica.ui.scan.ScanFlash
import br.com.obnomex.logistica.util.DeliveryLocationHelper
import br.com.obnomex.logistica.util.RecipientClipboardHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/**
 * Entrega compartilhada por motorista (rota) e hub. Diferenças: origem do "conhecido"
 * (rota vs fila do hub), localização GPS e mensagens/log — todas escolhidas por [DeliveryMode].
 */
class DeliveryViewModel(
    private val repository: PackageRepository,
    private val settingsRepository: DeliverySettingsRepository,
    private val app: Application,
    private val mode: DeliveryMode,
) : ViewModel() {

    /**
     * Single source of UI state; every change goes through update, so the collectors and the
     * launched coroutines merge into the latest copy instead of overwriting each other.
     */
    private val _uiState = MutableStateFlow(DeliveryUiState())
    val uiState: StateFlow<DeliveryUiState> = _uiState.asStateFlow()

    /**
     * Pending reset of the current flash; it is cancelled whenever a new flash starts, so an older
     * timer cannot clear a newer message early.
     */
    private var flashJob: Job? = null
    /**
     * Kept only so deliver can refuse a second submission while one is still running.
     */
    private var deliverJob: Job? = null
    private var lastCode: String? = null
    /**
     * With lastCode this debounces repeats: the same code at 1000 ms and 2500 ms is dropped (1500
     * < 2000), while at 3100 ms it passes.
     */
    private var lastAt: Long = 0L
    /**
     * After any successfully parsed scan, every scan within the next 550 ms is dropped, whatever
     * its code.
     */
    private var cameraLockUntilMs: Long = 0L

    init {
        viewModelScope.launch {
            // O "conhecido" depende do modo: rota do motorista (via sessão) ou fila do hub.
            val knownFlow = when (mode) {
                // flatMapLatest switches to the new user's packages on each session change; a
                // missing session or a blank user id gives an empty set, so no scan counts as
                // known.
                DeliveryMode.MOTORISTA ->
                    repository.observeSession().flatMapLatest { session ->
                        if (session == null || session.userId.isBlank()) flowOf(emptySet())
                        else repository.observeDriverPackages(session.userId)
                            .map { it.map(PackageEntity::code).toSet() }
                    }
                DeliveryMode.HUB ->
                    repository.observeHubPendingPackages()
                        .map { it.map(PackageEntity::code).toSet() }
            }
            // Each emission replaces the whole known set; checkedCodes is not pruned against it.
            knownFlow.collect { known -> _uiState.update { it.copy(knownCodes = known) } }
        }
        viewModelScope.launch {
            settingsRepository.getSettingsFlow().collect { s ->
                _uiState.update {
                    it.copy(
                        requireCpf = s.requireRecipientCpf,
                        allowPackageSelection = s.allowPackageSelection,
                    )
                }
            }
        }
    }

    /**
     * Resets for a new address: refreshes settings in the background, stops the flash timer,
     * clears the debounce and rebuilds the state, keeping only the known codes and the two
     * settings.
     */
    fun startFresh() {
        viewModelScope.launch { settingsRepository.refresh() }
        flashJob?.cancel()
        lastCode = null
        lastAt = 0L
        _uiState.update {
            DeliveryUiState(
                knownCodes = it.knownCodes,
                requireCpf = it.requireCpf,
                allowPackageSelection = it.allowPackageSelection,
            )
        }
    }

    fun onRecipientNameChange(value: String) {
        // When the text parses as a combined paste, both the name and the CPF fields are filled
        // from it; otherwise the typed text is stored as is.
        val paste = RecipientPasteParser.parse(value)
        if (paste != null) {
            _uiState.update {
                it.copy(
                    recipientName = paste.name,
                    recipientCpf = paste.cpfDigits,
                    cpfState = Cpf.fieldState(paste.cpfDigits),
                    recipientError = null,
                )
            }
            return
        }
        _uiState.update { it.copy(recipientName = value, recipientError = null) }
    }

    fun copyRecipientNameToClipboard() {
        val name = _uiState.value.recipientName.trim()
        // The name must be at least 2 characters after trimming; the clipboard is not touched
        // otherwise.
        if (name.length < 2) {
            _uiState.update { it.copy(recipientError = "Informe o nome antes de copiar.") }
            return
        }
        RecipientClipboardHelper.copyName(app, name)
    }

    fun copyRecipientCpfToClipboard() {
        // Formatting is stripped first, so a masked CPF with dots and a dash still counts as 11
        // digits.
        val digits = Cpf.digitsOnly(_uiState.value.recipientCpf)
        if (digits.length != 11) {
            _uiState.update {
                it.copy(cpfState = Cpf.FieldState.INVALID, recipientError = "Informe o CPF antes de copiar.")
            }
            return
        }
        RecipientClipboardHelper.copyCpf(app, digits)
    }

    fun onRecipientCpfChange(value: String) {
        _uiState.update {
            it.copy(recipientCpf = value, cpfState = Cpf.fieldState(value), recipientError = null)
        }
    }

    fun onDeliveryReasonChange(value: String) {
        _uiState.update { it.copy(deliveryReason = value, recipientError = null) }
    }

    /**
     * Checks run in this order, and the first failure sets its message and leaves the phase
     * unchanged: at least one checked code, a name of 2 or more characters, the CPF rule, then the
     * hub reason.
     */
    fun goToConfirm() {
        viewModelScope.launch {
            val state = _uiState.value
            val name = state.recipientName.trim()
            val cpf = Cpf.digitsOnly(state.recipientCpf)
            val reason = state.deliveryReason.trim()
            if (state.checkedCodes.isEmpty()) {
                _uiState.update { it.copy(recipientError = "Bipe ao menos um pacote.") }
                return@launch
            }
            if (name.length < 2) {
                _uiState.update { it.copy(recipientError = "Informe o nome completo.") }
                return@launch
            }
            // The CPF is optional unless the setting requires it, but any digits that are typed
            // must still form a valid CPF.
            if (state.requireCpf || cpf.isNotEmpty()) {
                if (!Cpf.isValid(cpf)) {
                    _uiState.update {
                        it.copy(cpfState = Cpf.FieldState.INVALID, recipientError = "CPF inválido.")
                    }
                    return@launch
                }
            }
            if (mode == DeliveryMode.HUB && reason.length < 3) {
                _uiState.update { it.copy(recipientError = "Informe o motivo da baixa manual.") }
                return@launch
            }
            _uiState.update { it.copy(phase = DeliveryPhase.CONFIRM, recipientError = null) }
        }
    }

    fun backToForm() {
        _uiState.update { it.copy(phase = DeliveryPhase.FORM, recipientError = null) }
    }

    /** Motorista só bipa com a localização exata disponível. */
    private fun blockedByLocation(): Boolean {
        // Hub mode never blocks. In driver mode, the message tells apart system location being off
        // from precise location being unavailable.
        if (mode == DeliveryMode.MOTORISTA && !DeliveryLocationHelper.canDeliverWithLocation(app)) {
            val msg = when {
                !DeliveryLocationHelper.isSystemLocationEnabled(app) ->
                    "Ligue a localização do celular para bipar."
                else -> "Localização Exata obrigatória. Não é possível bipar sem GPS preciso."
            }
            showFlash(ScanFlash.ERROR, msg, null)
            return true
        }
        return false
    }

    fun onSelectedCodes(codes: List<String>) {
        // The location check runs only for a non-empty selection, so an empty call shows no error
        // flash.
        if (codes.isEmpty() || blockedByLocation()) return
        val state = _uiState.value
        if (state.phase != DeliveryPhase.SCAN) return
        // While a custody prompt is open or being confirmed, all package input is ignored.
        if (state.assumeCustodyPrompt != null || state.assumeBusy) return

        if (mode == DeliveryMode.MOTORISTA && !state.allowPackageSelection) return

        // Example: with A already checked and B known, [A, A, B] gives [B]; unknown codes are
        // dropped silently, and if nothing is left the duplicate flash is shown even for codes
        // that were only unknown.
        val newCodes = codes.distinct().filter { it in state.knownCodes && it !in state.checkedCodes }
        if (newCodes.isEmpty()) {
            showFlash(ScanFlash.DUPLICATE, "Pacotes já bipados neste endereço.", null)
            return
        }

        _uiState.update { it.copy(checkedCodes = it.checkedCodes + newCodes) }
        showFlash(
            ScanFlash.SUCCESS,
            if (newCodes.size == 1) "Pacote neste endereço." else "${newCodes.size} pacotes neste endereço.",
            newCodes.singleOrNull(),
        )
    }

    fun onRawScan(raw: String, format: String?) {
        if (blockedByLocation()) return
        val flash = _uiState.value.flash
        // While any flash is on screen (800 ms), camera results are ignored.
        if (flash != ScanFlash.NONE) return

        val state = _uiState.value
        if (state.assumeCustodyPrompt != null || state.assumeBusy) return
        if (state.phase != DeliveryPhase.SCAN) return

        val now = System.currentTimeMillis()
        if (now < cameraLockUntilMs) return

        when (val result = PackageCodeNormalizer.fromScan(raw, format)) {
            is PackageCodeParseResult.Rejected -> {
                // Some auxiliary rejects are dropped with no flash or vibration.
                if (BarcodeFrameSelector.isSilentAuxiliaryReject(result.reason)) return
                showFlash(ScanFlash.ERROR, result.reason, null)
            }
            is PackageCodeParseResult.Ok -> {
                val code = result.code.value
                // lastCode is set before the known-code check, so unknown codes are debounced too.
                if (code == lastCode && now - lastAt < 2_000) return
                lastCode = code
                lastAt = now
                cameraLockUntilMs = now + 550L

                if (code !in _uiState.value.knownCodes) {
                    // Pacote fora da lista: a causa depende do modo.
                    if (mode == DeliveryMode.MOTORISTA) {
                        // The repository is asked whether the driver can take over the package; no
                        // flash is shown until it answers.
                        viewModelScope.launch {
                            val peek = repository.peekOffRouteForDelivery(code)
                            if (peek.canOfferAssume) {
                                // Nada é gravado ainda — espera a confirmação do motorista.
                                _uiState.update {
                                    // Clears any flash so the prompt stands alone.
                                    it.copy(
                                        flash = ScanFlash.NONE,
                                        assumeCustodyPrompt =
                                            AssumeCustodyPrompt(peek.code, peek.fromLabel),
                                    )
                                }
                            } else {
                                val msg = peek.rejectReason ?: "Pacote não está na sua rota."
                                showFlash(ScanFlash.ERROR, msg, code)
                                repository.logScanProbe(code, msg, "ENTREGA")
                            }
                        }
                    } else {
                        // In hub mode the error is shown at once and the probe is logged in the
                        // background.
                        showFlash(ScanFlash.ERROR, "Pacote não está pendente no hub.", code)
                        viewModelScope.launch {
                            repository.logScanProbe(
                                code,
                                "Pacote não está pendente no hub.",
                                "HUB_ENTREGA",
                            )
                        }
                    }
                    return
                }
                if (code in _uiState.value.checkedCodes) {
                    showFlash(ScanFlash.DUPLICATE, "Pacote já bipado neste endereço.", code)
                    return
                }
                _uiState.update { it.copy(checkedCodes = it.checkedCodes + code) }
                showFlash(ScanFlash.SUCCESS, "Pacote neste endereço.", code)
            }
        }
    }

    /** Motorista recusou assumir a custódia de pacote fora da rota na tela de entrega. */
    fun declineAssumeCustody() {
        // Does nothing without an open prompt; otherwise it closes the prompt and logs the refusal
        // under a distinct tag.
        val prompt = _uiState.value.assumeCustodyPrompt ?: return
        _uiState.update { it.copy(assumeCustodyPrompt = null, assumeBusy = false) }
        viewModelScope.launch {
            repository.logScanProbe(
                prompt.code,
                "Motorista recusou assumir custódia na entrega",
                "ENTREGA",
                "DECLINED_ASSUME",
            )
        }
    }

    /**
     * Motorista confirmou assumir: transfere a custódia para ele e, se der certo,
     * marca o pacote como conhecido e bipado neste endereço.
     */
    fun confirmAssumeCustody() {
        val prompt = _uiState.value.assumeCustodyPrompt ?: return
        // assumeBusy also blocks scans and selection until the repository call ends.
        if (_uiState.value.assumeBusy) return
        viewModelScope.launch {
            _uiState.update { it.copy(assumeBusy = true) }
            when (
                val result = repository.assignToCurrentDriver(
                    PackageCode(prompt.code),
                    source = "ASSUMIR_NA_ENTREGA",
                )
            ) {
                is ScanApplyResult.Created, is ScanApplyResult.AlreadyExists, is ScanApplyResult.Identified -> {
                    // Avoids adding the code twice when it was already checked.
                    val nextChecked = if (prompt.code in _uiState.value.checkedCodes) {
                        _uiState.value.checkedCodes
                    } else {
                        _uiState.value.checkedCodes + prompt.code
                    }
                    // The code is added to knownCodes locally; the next emission of the
                    // known-codes flow replaces this set.
                    _uiState.update {
                        it.copy(
                            checkedCodes = nextChecked,
                            knownCodes = it.knownCodes + prompt.code,
                            assumeCustodyPrompt = null,
                            assumeBusy = false,
                        )
                    }
                    showFlash(
                        ScanFlash.SUCCESS,
                        "Custódia assumida. Pacote na sua entrega — valor e PNR ficam com você.",
                        prompt.code,
                    )
                }
                is ScanApplyResult.Rejected -> {
                    _uiState.update { it.copy(assumeCustodyPrompt = null, assumeBusy = false) }
                    showFlash(ScanFlash.ERROR, result.message, prompt.code)
                }
                else -> {
                    // Any other result closes the prompt with a generic error.
                    _uiState.update { it.copy(assumeCustodyPrompt = null, assumeBusy = false) }
                    showFlash(ScanFlash.ERROR, "Não foi possível assumir a custódia.", prompt.code)
                }
            }
        }
    }

    /**
     * Moving on to the form needs at least one checked package.
     */
    fun doneScanning() {
        if (_uiState.value.checkedCodes.isEmpty()) {
            _uiState.update { it.copy(recipientError = "Bipe ao menos um pacote.") }
            return
        }
        _uiState.update { it.copy(phase = DeliveryPhase.FORM, recipientError = null) }
    }

    /** Volta para bipar mais pacotes neste endereço, mantendo os já bipados. */
    fun addMorePackages() {
        _uiState.update { it.copy(phase = DeliveryPhase.SCAN, recipientError = null) }
    }

    fun deliver(onDone: () -> Unit) {
        // A running delivery makes further calls no-ops, which prevents double recording.
        if (deliverJob?.isActive == true) return
        deliverJob = viewModelScope.launch {
            val state = _uiState.value
            val name = state.recipientName.trim()
            val cpf = Cpf.digitsOnly(state.recipientCpf)
            val reason = state.deliveryReason.trim()

            // These checks repeat goToConfirm's, because the fields can change after confirming.
            if (state.checkedCodes.isEmpty()) {
                _uiState.update { it.copy(recipientError = "Bipe ao menos um pacote.") }
                return@launch
            }
            if (name.length < 2) {
                _uiState.update { it.copy(recipientError = "Informe o nome.") }
                return@launch
            }
            if ((state.requireCpf || cpf.isNotEmpty()) && !Cpf.isValid(cpf)) {
                _uiState.update {
                    it.copy(cpfState = Cpf.FieldState.INVALID, recipientError = "CPF inválido.")
                }
                return@launch
            }
            if (mode == DeliveryMode.HUB && reason.length < 3) {
                _uiState.update { it.copy(recipientError = "Informe o motivo da baixa manual.") }
                return@launch
            }

            // The copy happens before the location checks, so the recipient data reaches the
            // clipboard even when delivery is then blocked.
            copyRecipientToClipboard(name, cpf)

            if (mode == DeliveryMode.MOTORISTA && !DeliveryLocationHelper.canDeliverWithLocation(app)) {
                val msg = when {
                    !DeliveryLocationHelper.isSystemLocationEnabled(app) ->
                        "Ligue a localização do celular. Sem GPS ligado não é possível entregar."
                    else -> "Localização Exata obrigatória. Sem ela não é possível entregar."
                }
                // Location failures send the user back to the form with the message.
                _uiState.update { it.copy(phase = DeliveryPhase.FORM, recipientError = msg) }
                return@launch
            }

            // Only driver mode records a position; a null fix stops the delivery, so the point is
            // non-null in the driver branch below.
            val point = if (mode == DeliveryMode.MOTORISTA) DeliveryLocationHelper.bestEffort(app) else null
            if (mode == DeliveryMode.MOTORISTA && point == null) {
                _uiState.update {
                    it.copy(
                        phase = DeliveryPhase.FORM,
                        recipientError = "GPS sem posição ainda. Espere o sinal e tente de novo (localização Exata ligada).",
                    )
                }
                return@launch
            }
            when (mode) {
                DeliveryMode.MOTORISTA -> repository.recordDeliveryConference(
                    codes = state.checkedCodes,
                    recipientName = name,
                    recipientCpf = cpf,
                    latitude = point!!.latitude,
                    longitude = point.longitude,
                    locationAccuracyM = point.accuracyMeters,
                )
                DeliveryMode.HUB -> repository.hubRecordDeliveryConference(
                    codes = state.checkedCodes,
                    recipientName = name,
                    recipientCpf = cpf,
                    reason = reason,
                )
            }

            // The success phase shows for 900 ms, then the state resets before onDone; if the
            // scope is cancelled during the delay, onDone is not called.
            _uiState.update { it.copy(phase = DeliveryPhase.SUCCESS) }
            delay(900)
            startFresh()
            onDone()
        }
    }

    private fun copyRecipientToClipboard(name: String, cpfDigits: String) {
        RecipientClipboardHelper.copyForExternalDeliveryApp(app, name, cpfDigits)
    }

    /**
     * Vibrates first, then replaces any current flash and starts a new 800 ms timer to clear it.
     */
    private fun showFlash(kind: ScanFlash, message: String, code: String?) {
        vibrate(kind)
        flashJob?.cancel()
        _uiState.update { it.copy(flash = kind, flashMessage = message, flashCode = code) }
        flashJob = viewModelScope.launch {
            delay(800L)
            _uiState.update { it.copy(flash = ScanFlash.NONE) }
        }
    }

    private fun vibrate(kind: ScanFlash) {
        // Longer pulses mean worse outcomes: 40 ms for success, 120 ms for duplicate, 180 ms for
        // error; NONE does not vibrate.
        val durationMs = when (kind) {
            ScanFlash.SUCCESS -> 40L
            ScanFlash.DUPLICATE -> 120L
            ScanFlash.ERROR -> 180L
            ScanFlash.NONE -> return
        }
        // From API 31 the default vibrator comes from VibratorManager; older versions use the
        // Vibrator service. A missing service skips vibration.
        val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (app.getSystemService(VibratorManager::class.java))?.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            app.getSystemService(Vibrator::class.java)
        } ?: return
        vibrator.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE))
    }

    class Factory(
        private val repository: PackageRepository,
        private val settingsRepository: DeliverySettingsRepository,
        private val app: Application,
        private val mode: DeliveryMode,
    ) : ViewModelProvider.Factory {
        /**
         * modelClass is not checked: the factory always builds a DeliveryViewModel and casts it to
         * T without checking.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            DeliveryViewModel(repository, settingsRepository, app, mode) as T
    }
}
