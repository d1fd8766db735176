package br.com.obnomex.logistica.ui.finance.management

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import br.com.obnomex.logistica.data.repository.FinanceRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Reservas de PNR por motorista, lidas do servidor. */
class DriverReservesViewModel(private val financeRepository: FinanceRepository) : ViewModel() {

    private val _state = MutableStateFlow(DriverReservesUiState())
    val state: StateFlow<DriverReservesUiState> = _state.asStateFlow()

    init {
        reload()
    }

    fun reload() {
        _state.value = _state.value.copy(isLoading = true, error = null)
        viewModelScope.launch {
            _state.value = runCatching { financeRepository.fetchDriverReserves() }.fold(
                { DriverReservesUiState(isLoading = false, data = it) },
                { DriverReservesUiState(isLoading = false, error = it.message ?: "Falha ao carregar reservas.") },
            )
        }
    }

    class Factory(private val financeRepository: FinanceRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            DriverReservesViewModel(financeRepository) as T
    }
}
