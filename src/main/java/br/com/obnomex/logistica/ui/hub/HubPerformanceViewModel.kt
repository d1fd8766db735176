/*
 * Fetches hub performance from the finance repository into a read-only state flow for the screen;
 * construction triggers the first fetch, reload repeats it, and setSort only changes the ranking
 * order.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import br.com.obnomex.logistica.data.repository.FinanceRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HubPerformanceViewModel(
    private val financeRepository: FinanceRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(HubPerformanceUiState())
    val uiState: StateFlow<HubPerformanceUiState> = _uiState.asStateFlow()

    init {
        reload()
    }

    fun reload() {
        viewModelScope.launch {
            // Clears any previous error while keeping the old data until the fetch finishes.
            _uiState.update { it.copy(loading = true, error = null) }
            // Thrown exceptions and null results both end in the error branch.
            val data = runCatching { financeRepository.fetchHubPerformance() }
                .getOrNull()
            if (data == null) {
                // On failure, stale data is dropped so the screen shows only the error message.
                _uiState.update {
                    it.copy(loading = false, error = "Não foi possível carregar o desempenho.", data = null)
                }
            } else {
                _uiState.update {
                    it.copy(loading = false, error = null, data = data)
                }
            }
        }
    }

    fun setSort(sort: HubRankSort) {
        // Sort survives reloads because each update copies the existing state.
        _uiState.update { it.copy(sort = sort) }
    }

    class Factory(private val financeRepository: FinanceRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            HubPerformanceViewModel(financeRepository) as T
    }
}
