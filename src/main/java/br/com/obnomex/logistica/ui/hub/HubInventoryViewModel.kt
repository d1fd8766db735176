/*
 * Backs a hub inventory screen. It merges the pending and delivered package flows into one UI
 * state, keeps a list of active drivers, and holds a snackbar message and an optional package
 * timeline until the UI clears them. Each action calls the repository and turns the
 * ScanApplyResult into snackbar text. On the expected success case, the action also asks the sync
 * repository to sync.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import br.com.obnomex.logistica.data.local.entity.PackageEventEntity
import br.com.obnomex.logistica.data.repository.PackageRepository
import br.com.obnomex.logistica.data.repository.ScanApplyResult
import br.com.obnomex.logistica.data.repository.SyncRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlin.Pair

class HubInventoryViewModel(
    private val repository: PackageRepository,
    private val syncRepository: SyncRepository,
) : ViewModel() {

    /**
     * Holds the latest message until clearSnackbar sets it back to null. A new message overwrites
     * one the UI has not yet shown.
     */
    private val _snackbar = MutableStateFlow<String?>(null)
    val snackbar: StateFlow<String?> = _snackbar.asStateFlow()

    private val _drivers = MutableStateFlow<List<Pair<String, String>>>(emptyList())
    val drivers: StateFlow<List<Pair<String, String>>> = _drivers.asStateFlow()

    /**
     * Null when no chronology is loaded. openChronology fills it and clearTimeline empties it.
     */
    private val _timeline = MutableStateFlow<TimelineUi?>(null)
    val timeline: StateFlow<TimelineUi?> = _timeline.asStateFlow()

    /**
     * Recomputes whenever either repository flow emits. Until both have emitted once, subscribers
     * see the default HubInventoryUiState(). WhileSubscribed(5_000) keeps collecting for five
     * seconds after the last subscriber leaves, then stops the upstream flows.
     */
    val uiState: StateFlow<HubInventoryUiState> = combine(
        repository.observeHubPendingPackages(),
        repository.observeDeliveredPackages(),
    ) { pending, delivered ->
        HubInventoryUiState(
            pending = pending,
            delivered = delivered,
            ready = true,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), HubInventoryUiState())

    /**
     * Loads drivers once at creation. refreshDrivers runs the same query again on demand.
     */
    init {
        viewModelScope.launch {
            _drivers.value = repository.listActiveDrivers()
        }
    }

    fun refreshDrivers() {
        viewModelScope.launch {
            _drivers.value = repository.listActiveDrivers()
        }
    }

    /**
     * Only ReturnedToAgency counts as success here. Rejected shows the repository's own text, and
     * any other result shows a fixed message.
     */
    fun releaseCustody(packageCode: String) {
        viewModelScope.launch {
            when (val r = repository.releaseCustodyForGerencia(packageCode)) {
                is ScanApplyResult.ReturnedToAgency -> {
                    _snackbar.value = r.message
                    // The snackbar is set before the sync call, so the message appears without
                    // waiting for the sync.
                    syncRepository.syncIfOnline(true)
                }
                is ScanApplyResult.Rejected -> _snackbar.value = r.message
                else -> _snackbar.value = "Não foi possível remover a custódia."
            }
        }
    }

    /**
     * For assignment, Created is the success case. The other branches mirror releaseCustody.
     */
    fun assignToDriver(packageCode: String, driverId: String) {
        viewModelScope.launch {
            when (val r = repository.assignToDriverForGerencia(packageCode, driverId)) {
                is ScanApplyResult.Created -> {
                    _snackbar.value = r.message
                    syncRepository.syncIfOnline(true)
                }
                is ScanApplyResult.Rejected -> _snackbar.value = r.message
                else -> _snackbar.value = "Não foi possível atribuir o pacote."
            }
        }
    }

    fun removeFromAgency(packageCode: String) {
        viewModelScope.launch {
            when (val r = repository.removePackageFromAgency(packageCode)) {
                is ScanApplyResult.RemovedFromAgency -> {
                    // The sync runs before any message is chosen because the text depends on its
                    // outcome. If there are warnings, the first one is appended in parentheses. If
                    // there are none but a remove-from-agency is still pending, a waiting note is
                    // appended instead.
                    val sync = syncRepository.syncIfOnline(true)
                    when {
                        sync.warnings.isNotEmpty() ->
                            _snackbar.value = "${r.message} (${sync.warnings.first()})"
                        syncRepository.hasPendingRemoveFromAgency() ->
                            _snackbar.value = "${r.message} Aguardando confirmação no servidor — atualize a API se persistir."
                        else -> _snackbar.value = r.message
                    }
                }
                is ScanApplyResult.Rejected -> _snackbar.value = r.message
                else -> _snackbar.value = "Não foi possível excluir o pacote."
            }
        }
    }

    fun cancelDelivery(packageCode: String) {
        viewModelScope.launch {
            when (val r = repository.cancelDelivery(packageCode)) {
                is ScanApplyResult.DeliveryCancelled -> {
                    // Unlike release and assign, the message here is shown only after syncIfOnline
                    // returns.
                    syncRepository.syncIfOnline(true)
                    _snackbar.value = r.message
                }
                is ScanApplyResult.Rejected -> _snackbar.value = r.message
                else -> _snackbar.value = "Não foi possível cancelar a entrega."
            }
        }
    }

    fun openChronology(packageCode: String) {
        viewModelScope.launch {
            val events = repository.loadPackageTimeline(packageCode)
            // Actor ids are deduplicated so each user is looked up once. For example, events by A,
            // B, A resolve just [A, B].
            val names = repository.resolveUserNames(events.map { it.actorUserId }.distinct())
            _timeline.value = TimelineUi(packageCode, events, names)
        }
    }

    fun clearTimeline() {
        _timeline.value = null
    }

    fun clearSnackbar() {
        _snackbar.value = null
    }

    data class TimelineUi(
        val code: String,
        val events: List<PackageEventEntity>,
        val actorNames: Map<String, String>,
    )

    class Factory(
        private val repository: PackageRepository,
        private val syncRepository: SyncRepository,
    ) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked because the factory builds a HubInventoryViewModel whatever
         * modelClass is requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            HubInventoryViewModel(repository, syncRepository) as T
    }
}
