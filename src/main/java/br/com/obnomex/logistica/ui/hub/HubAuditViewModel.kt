/*
 * ViewModel for the hub audit screen. It turns the repository's pending-package stream into the
 * agency-held list and merges it with the screen-local extras into one `uiState`. It also runs
 * manual code lookups, and a scanning conference that sorts each read into checked or unexpected
 * and shows a short flash. Delivery cancellation and agency removal report their outcome through
 * `snackbar`. `expectedCodes` is refreshed only inside the `combine`, so scan classification
 * depends on `uiState` being collected. Scans are ignored until `startConference` runs.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import br.com.obnomex.logistica.data.repository.PackageRepository
import br.com.obnomex.logistica.data.repository.ScanApplyResult
import br.com.obnomex.logistica.data.repository.SyncRepository
import br.com.obnomex.logistica.domain.packageid.PackageCodeNormalizer
import br.com.obnomex.logistica.domain.packageid.PackageCodeParseResult
import br.com.obnomex.logistica.ui.scan.ScanFlash
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Conferência de pacotes pendentes na agência local.
 *
 * Combina a lista pendente (somente custódia da agência) com o estado extra da tela.
 */
class HubAuditViewModel(
    private val repository: PackageRepository,
    private val syncRepository: SyncRepository? = null,
) : ViewModel() {

    private val _snackbar = MutableStateFlow<String?>(null)
    val snackbar: StateFlow<String?> = _snackbar

    /**
     * Only packages whose custodian type is AGENCY count as pending for this screen; driver-held
     * or unassigned rows are dropped before they reach the UI or `expectedCodes`.
     */
    private val pendingState =
        repository.observeHubPendingPackages().map { pkgs ->
            pkgs.filter { it.currentCustodianType == "AGENCY" }
        }

    private val extras = MutableStateFlow(HubAuditExtras())

    /**
     * Written as a side effect of the `combine` in `uiState`, so it holds the last pending list
     * seen while `uiState` had a subscriber and starts out empty.
     */
    private var expectedCodes: Set<String> = emptySet()

    /**
     * `lastCode` and `lastAt` form a debounce against the scanner reporting the same code
     * repeatedly; `startConference`, `endConference` and `resetSession` clear `lastCode`.
     */
    private var lastCode: String? = null
    private var lastAt: Long = 0L
    /**
     * Holds the timer that clears the current flash, so a new pulse or the end of a session can
     * cancel it.
     */
    private var flashJob: Job? = null

    /**
     * With `WhileSubscribed(5_000)` the upstream flows, and with them the `expectedCodes` refresh,
     * keep running for 5 s after the last collector leaves.
     */
    val uiState: StateFlow<HubAuditUiState> =
        combine(pendingState, extras) { pending, ex ->
            expectedCodes = pending.map { it.code }.toSet()
            HubAuditUiState(
                agencyPackages = pending,
                lookup = ex.lookup,
                conferenceActive = ex.conferenceActive,
                checked = ex.checked,
                unexpected = ex.unexpected,
                flash = ex.flash,
                flashMessage = ex.flashMessage,
                flashCode = ex.flashCode,
                lastReadCode = ex.lastReadCode,
                lastReadDuplicate = ex.lastReadDuplicate,
            )
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = HubAuditUiState(),
        )

    fun lookupCode(raw: String) {
        viewModelScope.launch {
            val trim = raw.trim()
            if (trim.isBlank()) {
                extras.update { it.copy(lookup = null) }
                return@launch
            }
            // If the normalizer does not return Ok, only the digits are kept, so "PKG-0042"
            // becomes "0042". Text with no digits at all is looked up trimmed but otherwise
            // unchanged.
            val norm =
                when (val p = PackageCodeNormalizer.fromScan(trim, null)) {
                    is PackageCodeParseResult.Ok -> p.code.value
                    else -> trim.filter { it.isDigit() }.ifBlank { trim }
                }
            // A null row produces the not-found card, which keeps the normalized code so the user
            // sees what was searched.
            val row = repository.findPackageByCode(norm)
            val ui =
                if (row == null) {
                    PackageLookupUi(
                        code = norm,
                        found = false,
                        stateLabel = "Não encontrado no estoque local",
                        custodyLabel = "—",
                    )
                } else {
                    // Removal from inventory is offered only when not delivered or under PNR
                    // analysis/confirmation and held by the agency or by no one; a driver-held
                    // package never shows the option.
                    val canDelete =
                        row.state != "ENTREGUE" &&
                            row.state != "PNR_EM_ANALISE" &&
                            row.state != "PNR_CONFIRMADA" &&
                            (
                                row.currentCustodianType == "AGENCY" ||
                                    row.currentCustodianType == "NONE"
                            )
                    // Cancelling a delivery is offered only for ENTREGUE rows, which are exactly
                    // the rows where `canDelete` is false.
                    val alreadyDelivered = row.state == "ENTREGUE"
                    PackageLookupUi(
                        code = row.code,
                        found = true,
                        stateLabel = row.state,
                        custodyLabel = when (row.currentCustodianType) {
                            "AGENCY" -> "Na agência"
                            "DRIVER" -> "Com motorista"
                            else -> "Aguardando ação / sem custódia física"
                        },
                        canDelete = canDelete,
                        canCancelDelivery = alreadyDelivered,
                    )
                }
            extras.update { it.copy(lookup = ui) }
        }
    }

    /**
     * Clears the checked and unexpected sets but leaves the flash and last-read fields as they
     * were.
     */
    fun startConference() {
        extras.update {
            it.copy(
                conferenceActive = true,
                checked = emptySet(),
                unexpected = emptySet(),
            )
        }
        lastCode = null
    }

    fun endConference() {
        flashJob?.cancel()
        lastCode = null
        extras.update {
            it.copy(
                conferenceActive = false,
                checked = emptySet(),
                unexpected = emptySet(),
                flash = ScanFlash.NONE,
                flashMessage = "",
                flashCode = null,
            )
        }
    }

    /** Cancela o feedback em curso e restaura todo o estado extra ao padrão. */
    fun resetSession() {
        flashJob?.cancel()
        lastCode = null
        // Replaces all extras with defaults, which also drops the lookup card and turns the
        // conference off.
        extras.value = HubAuditExtras()
    }

    fun onRawScan(raw: String, format: String?) {
        val current = extras.value
        // Reads are dropped while no conference is active or while a flash is still showing, so at
        // most one read is processed per 700 ms flash.
        if (!current.conferenceActive) return
        if (current.flash != ScanFlash.NONE) return

        val now = System.currentTimeMillis()

        val parsed = PackageCodeNormalizer.fromScan(raw, format)
        if (parsed is PackageCodeParseResult.Rejected) {
            pulse(ScanFlash.ERROR, parsed.reason, null)
            return
        }
        // Parse results that are neither Ok nor Rejected are ignored without feedback.
        val code = (parsed as? PackageCodeParseResult.Ok)?.code?.value ?: return

        // The same code within 1800 ms of the last accepted read is dropped entirely. With reads
        // at t=0, 1500 and 3000, the 1500 read is dropped and `lastAt` stays 0, so the 3000 read
        // passes and is reported as a duplicate.
        if (code == lastCode && now - lastAt < 1800L) return
        lastCode = code
        lastAt = now

        // The duplicate check runs before the expected check, so a second read of an unexpected
        // code gives DUPLICATE instead of being counted again.
        if (code in current.checked || code in current.unexpected) {
            extras.update {
                it.copy(
                    lastReadCode = code,
                    lastReadDuplicate = true,
                )
            }
            pulse(ScanFlash.DUPLICATE, "Já bipado nesta conferência.", code)
            return
        }

        // Classification uses the pending list from the most recent `combine` run.
        if (code in expectedCodes) {
            extras.update {
                it.copy(
                    checked = it.checked + code,
                    lastReadCode = code,
                    lastReadDuplicate = false,
                )
            }
            pulse(ScanFlash.SUCCESS, "Conferido.", code)
        } else {
            extras.update {
                it.copy(
                    unexpected = it.unexpected + code,
                    lastReadCode = code,
                    lastReadDuplicate = false,
                )
            }
            pulse(ScanFlash.ERROR, "Não esperado no estoque da agência.", code)
        }
    }

    private fun pulse(kind: ScanFlash, msg: String, code: String?) {
        // The previous timer is cancelled so it cannot clear this new flash early. After 700 ms
        // only `flash` returns to NONE; the message and code stay in state.
        flashJob?.cancel()
        extras.update {
            it.copy(
                flash = kind,
                flashMessage = msg,
                flashCode = code,
            )
        }
        flashJob =
            viewModelScope.launch {
                delay(700)
                extras.update { it.copy(flash = ScanFlash.NONE) }
            }
    }

    fun cancelDelivery(packageCode: String) {
        viewModelScope.launch {
            when (val result = repository.cancelDelivery(packageCode)) {
                is ScanApplyResult.DeliveryCancelled -> {
                    // Syncs first so the follow-up lookup shows the updated row. The sync result
                    // is not used here.
                    syncRepository?.syncIfOnline(true)
                    // `lookupCode` launches its own coroutine, so the snackbar below is set before
                    // the refreshed lookup arrives.
                    lookupCode(packageCode)
                    _snackbar.value = result.message
                }
                is ScanApplyResult.Rejected -> _snackbar.value = result.message
                else -> _snackbar.value = "Não foi possível cancelar a entrega."
            }
        }
    }

    fun removeFromAgency(packageCode: String) {
        viewModelScope.launch {
            when (val result = repository.removePackageFromAgency(packageCode)) {
                is ScanApplyResult.RemovedFromAgency -> {
                    val sync = syncRepository?.syncIfOnline(true)
                    extras.update { it.copy(lookup = null) }
                    val warning = sync?.warnings?.firstOrNull()
                    // Snackbar precedence: the first sync warning, then a still-pending removal on
                    // the sync side, then the plain result message. Without a `syncRepository`
                    // both checks fail and the plain message is shown.
                    _snackbar.value =
                        when {
                            warning != null -> "${result.message} ($warning)"
                            syncRepository?.hasPendingRemoveFromAgency() == true ->
                                "${result.message} Aguardando confirmação no servidor — atualize a API se persistir."
                            else -> result.message
                        }
                }
                is ScanApplyResult.Rejected -> _snackbar.value = result.message
                else -> _snackbar.value = "Não foi possível excluir o pacote."
            }
        }
    }

    fun clearSnackbar() {
        _snackbar.value = null
    }

    class Factory(
        private val repository: PackageRepository,
        private val syncRepository: SyncRepository? = null,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // `modelClass` is not checked; this factory always builds a `HubAuditViewModel` and
            // casts it to the requested type.
            return HubAuditViewModel(repository, syncRepository) as T
        }
    }
}
