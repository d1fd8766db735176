/*
 * Loads the delivery settings once on creation and exposes them as a single state flow. Each
 * toggle goes through save, which shows the changed value at once and then persists it in a
 * coroutine. On success the repository's returned settings replace the shown ones. On failure the
 * previous value comes back along with an error message.
 */
package br.com.obnomex.logistica.ui.management

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import br.com.obnomex.logistica.data.prefs.SessionPrefs
import br.com.obnomex.logistica.data.repository.DeliverySettingsRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Configurações de comprovante e de agrupamento de pacotes. Cada alteração é salva
 * na hora; em caso de falha, a configuração anterior é restaurada.
 */
class DeliverySettingsViewModel(
    private val repository: DeliverySettingsRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(DeliverySettingsUiState())
    val state: StateFlow<DeliverySettingsUiState> = _state.asStateFlow()

    init { load() }

    fun load() {
        // Clears any earlier error first, so calling load again after a failure shows loading
        // instead of the old message.
        _state.update { it.copy(isLoading = true, loadError = null) }
        viewModelScope.launch {
            // Any exception from the fetch becomes a failure here, and both branches set isLoading
            // back to false.
            runCatching { repository.fetchForGerencia() }
                .onSuccess { s -> _state.update { it.copy(isLoading = false, settings = s) } }
                .onFailure { e ->
                    _state.update {
                        // An exception without a message falls back to a fixed text, so loadError
                        // is non-null whenever the fetch failed.
                        it.copy(isLoading = false, loadError = e.message ?: "Falha ao carregar.")
                    }
                }
        }
    }

    /** Alterna a exigência de CPF no comprovante. */
    fun setRequireCpf(value: Boolean) = save { it.copy(requireRecipientCpf = value) }
    /** Alterna a seleção de pacotes. */
    fun setAllowPackageSelection(value: Boolean) = save { it.copy(allowPackageSelection = value) }

    private fun save(change: (SessionPrefs.DeliverySettings) -> SessionPrefs.DeliverySettings) {
        // The value before the change is kept so that a failed save can restore it.
        val current = _state.value.settings
        // Toggles made while a save is running are dropped, not queued; two quick taps on the CPF
        // switch save only the first change.
        if (_state.value.isBusy) return
        val next = change(current)
        // The switch moves immediately and any old message is cleared while the request runs.
        _state.update { it.copy(settings = next, isBusy = true, message = "") }
        viewModelScope.launch {
            runCatching { repository.save(next) }
                .onSuccess { saved ->
                    _state.update {
                        // The settings returned by the repository overwrite next, so the screen
                        // shows what was actually stored.
                        it.copy(settings = saved, isBusy = false,
                            message = "Salvo. Vale para os motoristas na próxima entrega.", isError = false)
                    }
                }
                .onFailure { e ->
                    _state.update {
                        // Rolls back to the pre-change settings and clears isBusy so further
                        // toggles are accepted again.
                        it.copy(settings = current, isBusy = false,
                            message = e.message ?: "Falha ao salvar.", isError = true)
                    }
                }
        }
    }

    class Factory(private val repository: DeliverySettingsRepository) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked because create returns this view model whatever modelClass is
         * requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            DeliverySettingsViewModel(repository) as T
    }
}
