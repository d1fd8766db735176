/*
 * Loads one driver's performance detail from FinanceRepository into a StateFlow that the screen
 * observes. Construction starts the first load, and reload can run it again on viewModelScope.
 * Each load first marks the state as loading, then replaces it with either the fetched detail or a
 * fixed error message. Factory supplies the repository and driver id, because this ViewModel takes
 * constructor arguments.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import br.com.obnomex.logistica.data.remote.HubDriverPerformanceDetailDto
import br.com.obnomex.logistica.data.repository.FinanceRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HubDriverPerformanceViewModel(
    private val financeRepository: FinanceRepository,
    private val driverId: String,
) : ViewModel() {

    private val _uiState = MutableStateFlow(HubDriverPerformanceUiState())
    val uiState: StateFlow<HubDriverPerformanceUiState> = _uiState.asStateFlow()

    init {
        reload()
    }

    fun reload() {
        viewModelScope.launch {
            // Clearing the error keeps an earlier failure from showing during a retry, while any
            // previous detail stays until the result arrives.
            _uiState.update { it.copy(loading = true, error = null) }
            // Any exception from the fetch becomes null, so a thrown failure and a null result
            // both take the error branch.
            val dto: HubDriverPerformanceDetailDto? = runCatching {
                financeRepository.fetchHubDriverPerformance(driverId)
            }.getOrNull()
            if (dto == null) {
                _uiState.update {
                    it.copy(loading = false, error = "Não foi possível carregar o desempenho.", detail = null)
                }
            } else {
                _uiState.update { it.copy(loading = false, error = null, detail = dto) }
            }
        }
    }

    class Factory(
        private val financeRepository: FinanceRepository,
        private val driverId: String,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            HubDriverPerformanceViewModel(financeRepository, driverId) as T
    }
}
