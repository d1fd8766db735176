/*
 * Runs a route-planning screen in steps: stops come from a demo set or from screenshot imports,
 * are compared across optimization profiles, and one profile is picked, reordered and saved as the
 * active plan. All screen state is one PlanRouteUiState in a MutableStateFlow, exposed read-only,
 * and each action replaces it with a copy. The step field records which stage is showing. Import,
 * comparison and save run in viewModelScope and set busy while they work. Later actions depend on
 * earlier ones: selectProfile needs a comparison, and moveStop, savePlan and openMap need a
 * selected route, or they return without changes.
 */
package br.com.obnomex.logistica.ui.routing

import android.app.Application
import android.content.Context
import android.net.Uri

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import br.com.obnomex.logistica.LogisticaApp
import br.com.obnomex.logistica.data.repository.PlannedRouteRepository
import br.com.obnomex.logistica.domain.routing.DemoStops
import br.com.obnomex.logistica.domain.routing.ImportPhase
import br.com.obnomex.logistica.domain.routing.ImportPreview
import br.com.obnomex.logistica.domain.routing.OperationZones
import br.com.obnomex.logistica.domain.routing.RouteObjective
import br.com.obnomex.logistica.domain.routing.RouteOptimizer
import br.com.obnomex.logistica.domain.routing.RouteScreenshotImporter
import br.com.obnomex.logistica.domain.routing.ScreenshotImportResult
import br.com.obnomex.logistica.domain.routing.StopMosaicMerger
import br.com.obnomex.logistica.util.AndroidAddressGeocoder

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PlanRouteViewModel(
    app: Application,
    private val plannedRouteRepository: PlannedRouteRepository
) : AndroidViewModel(app) {

    /**
     * Assigned in the init block below. It is built once per ViewModel, so every import uses the
     * same geocoder and zone.
     */
    private val importer: RouteScreenshotImporter

    init {
        val geocoder = AndroidAddressGeocoder(app.applicationContext)
        importer = RouteScreenshotImporter(geocoder, OperationZones.default())
    }

    /**
     * Every change goes through update, which retries its lambda until the swap succeeds. Writes
     * from import callbacks and user actions therefore build on the latest state and do not
     * overwrite each other.
     */
    private val _ui = MutableStateFlow(PlanRouteUiState())
    val uiState: StateFlow<PlanRouteUiState> = _ui.asStateFlow()

    /**
     * Replaces the stop list rather than merging into it, and moves start to the demo depot. Any
     * comparison, selection or saved id for the old stops is cleared.
     */
    fun loadDemoStops() {
        val stops = DemoStops.mangueirinhaSampleStops()
        _ui.update {
            it.copy(
                step = PlanRouteStep.STOPS,
                start = DemoStops.mangueirinhaDepot,
                stops = stops,
                comparison = null,
                selected = null,
                savedRouteId = null,
                importPreview = null,
                message = "${stops.size} paradas de demonstração em ${OperationZones.default().displayName}.",
                error = null
            )
        }
    }

    /**
     * An empty selection returns before busy or a preview is shown. readContext is passed to the
     * importer to open the URIs.
     */
    fun importPrints(uris: List<Uri>, readContext: Context) {
        if (uris.isEmpty()) return
        viewModelScope.launch {
            // A starting preview appears at 2% before the importer reports anything, so progress
            // shows at once.
            _ui.update {
                it.copy(
                    busy = true,
                    error = null,
                    message = null,
                    importPreview = ImportPreview(
                        title = "Preparando",
                        detail = "Abrindo ${uris.size} print(s)…",
                        progress = 0.02f,
                        phase = ImportPhase.CROP_MAP
                    )
                )
            }
            try {
                // The callback may run many times before the result arrives. Each preview replaces
                // the previous one and keeps busy true.
                val result = importer.importUris(readContext, uris) { preview ->
                    _ui.update {
                        it.copy(
                            busy = true,
                            importPreview = preview
                        )
                    }
                }
                when (result) {
                    is ScreenshotImportResult.Success -> {
                        // The current stops are read only after the import finishes. Stops removed
                        // or cleared during the import are therefore left out of the merge.
                        val priorStops = _ui.value.stops
                        // Stops already on screen are combined with the newly imported ones
                        val merged = if (priorStops.isEmpty()) {
                            result.stops
                        } else {
                            // Earlier stops come first in the list handed to the merger. Importing
                            // a second screenshot set therefore extends the first set instead of
                            // replacing it.
                            StopMosaicMerger.merge(listOf(priorStops, result.stops))
                        }
                        // start is reset to the default zone's depot, even if the demo depot was
                        // set before. prev.importPreview?.copy leaves the preview null if it was
                        // dismissed after the last progress callback.
                        _ui.update { prev ->
                            prev.copy(
                                step = PlanRouteStep.STOPS,
                                start = OperationZones.default().depot,
                                stops = merged,
                                comparison = null,
                                selected = null,
                                savedRouteId = null,
                                busy = false,
                                message = result.message,
                                error = null,
                                importPreview = prev.importPreview?.copy(
                                    title = "Pronto",
                                    detail = result.message,
                                    progress = 1f,
                                    phase = ImportPhase.DONE,
                                    pinCount = merged.size
                                )
                            )
                        }
                    }
                    is ScreenshotImportResult.RequiresManualAnchors -> {
                        // Stops, start and step stay as they were. The same text goes into both
                        // error and message, and pinCount shows how many pins were detected
                        // without anchors.
                        _ui.update {
                            it.copy(
                                busy = false,
                                importPreview = it.importPreview?.copy(
                                    title = "Âncoras necessárias",
                                    detail = result.reason,
                                    progress = 1f,
                                    phase = ImportPhase.DONE,
                                    pinCount = result.detectedPins.size
                                ),
                                comparison = null,
                                selected = null,
                                error = result.message,
                                message = result.message
                            )
                        }
                    }
                    is ScreenshotImportResult.Failure -> {
                        // Removes the preview but keeps the stops and the last message.
                        _ui.update {
                            it.copy(
                                busy = false,
                                importPreview = null,
                                error = result.reason
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // Also catches exceptions thrown by the merge. A null exception message falls back
                // to the generic text.
                _ui.update {
                    it.copy(
                        busy = false,
                        importPreview = null,
                        error = e.message ?: "Falha ao importar prints."
                    )
                }
            }
        }
    }

    /**
     * Only hides the preview and does not stop a running import. Its next progress callback sets
     * importPreview again.
     */
    fun dismissImportPreview() {
        _ui.update { it.copy(importPreview = null) }
    }

    /**
     * Keeps start and busy. Everything built from the old stops is cleared.
     */
    fun clearStops() {
        _ui.update {
            it.copy(
                step = PlanRouteStep.STOPS,
                stops = emptyList(),
                comparison = null,
                selected = null,
                savedRouteId = null,
                importPreview = null,
                message = null,
                error = null
            )
        }
    }

    /**
     * Every stop with a matching id is removed. The comparison and selection are cleared even when
     * no id matches, and step stays unchanged.
     */
    fun removeStop(id: String) {
        _ui.update { state ->
            state.copy(
                stops = state.stops.filter { it.id != id },
                comparison = null,
                selected = null
            )
        }
    }

    fun compareProfiles() {
        // Stops are captured before the launch. start is read when the coroutine runs.
        val stops = _ui.value.stops
        if (stops.isEmpty()) {
            _ui.update { it.copy(error = "Adicione paradas (demo ou prints) antes de comparar.") }
            return
        }
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            try {
                val comparison = RouteOptimizer.compareAll(_ui.value.start, stops)
                _ui.update {
                    it.copy(
                        step = PlanRouteStep.COMPARE,
                        comparison = comparison,
                        busy = false,
                        message = "Compare os 3 perfis e escolha como quer rodar."
                    )
                }
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, error = e.message ?: "Falha ao otimizar.") }
            }
        }
    }

    fun selectProfile(objective: RouteObjective) {
        // A missing comparison, or no route for this objective, makes this a no-op.
        val route = _ui.value.comparison?.forObjective(objective) ?: return
        _ui.update {
            it.copy(
                step = PlanRouteStep.ORDER,
                selected = route,
                message = "Ordem sugerida (${objective.displayName}). Revise antes de carregar."
            )
        }
    }

    /**
     * Reorders only the selected route's copy. A later selectProfile fetches the route from the
     * comparison again and drops the manual order.
     */
    fun moveStop(fromIndex: Int, toIndex: Int) {
        val selected = _ui.value.selected ?: return
        val list = selected.orderedStops.toMutableList()
        // Both indices are checked against the list before removal. Example: [A,B,C,D] with 0→2
        // removes A to give [B,C,D], then inserts it at 2 to give [B,C,A,D]. Any toIndex up to
        // size-1 stays valid after the removal.
        if (fromIndex !in list.indices || toIndex !in list.indices) return
        val item = list.removeAt(fromIndex)
        list.add(toIndex, item)
        _ui.update { it.copy(selected = selected.copy(orderedStops = list)) }
    }

    /**
     * The default name is built on each call. Route and start are captured before the launch, so
     * edits made while the save runs are not saved.
     */
    fun savePlan(name: String = "Plano ${OperationZones.default().displayName}") {
        val route = _ui.value.selected ?: return
        val start = _ui.value.start
        viewModelScope.launch {
            _ui.update { it.copy(busy = true, error = null) }
            // The repository returns a Result. Failures arrive through onFailure rather than as
            // exceptions, and busy is cleared on both paths.
            plannedRouteRepository.saveActivePlan(
                name = name,
                start = start,
                route = route,
                zoneId = OperationZones.default().id
            ).fold(
                onSuccess = { saved ->
                    _ui.update {
                        // savedRouteId stays until an action that changes the stops resets it to
                        // null.
                        it.copy(
                            busy = false,
                            savedRouteId = saved.route.id,
                            message = "Plano salvo. Use esta ordem ao carregar os pacotes."
                        )
                    }
                },
                onFailure = { e ->
                    _ui.update {
                        it.copy(busy = false, error = e.message ?: "Não foi possível salvar.")
                    }
                }
            )
        }
    }

    /**
     * The back actions only switch step and keep the comparison and selection. backToCompare does
     * not check that a comparison exists.
     */
    fun backToStops() {
        _ui.update { it.copy(step = PlanRouteStep.STOPS) }
    }

    fun backToCompare() {
        _ui.update { it.copy(step = PlanRouteStep.COMPARE) }
    }

    /**
     * The map needs a selected route. Without one, step does not change.
     */
    fun openMap() {
        if (_ui.value.selected == null) return
        _ui.update {
            it.copy(
                step = PlanRouteStep.MAP,
                message = "Rota segue as ruas (GPS). Arraste o mapa no perímetro urbano."
            )
        }
    }

    fun backToOrder() {
        _ui.update { it.copy(step = PlanRouteStep.ORDER) }
    }

    /**
     * Ignores modelClass and always builds a PlanRouteViewModel with the app's planned-route
     * repository, so the unchecked cast only holds when this class is requested.
     */
    class Factory(private val app: LogisticaApp) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return PlanRouteViewModel(app, app.plannedRouteRepository) as T
        }
    }
}
