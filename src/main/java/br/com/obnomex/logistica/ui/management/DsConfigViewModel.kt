/*
 * Keeps the editable settings of the DS calculation screen in a single StateFlow. It loads them
 * from FinanceRepository when created and sends them back for a preview or a save. Input handlers
 * clean up typed text, and each settings edit clears the shown preview. Loading starts a preview
 * once the stored values are in place. Both preview and save take a snapshot of the state before
 * launching, so each request carries the values as they were at call time.
 */
package br.com.obnomex.logistica.ui.management

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import br.com.obnomex.logistica.data.repository.FinanceRepository
import br.com.obnomex.logistica.domain.performance.DsFormula
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DsConfigViewModel(private val financeRepository: FinanceRepository) : ViewModel() {

    private val _state = MutableStateFlow(DsConfigUiState())
    val state: StateFlow<DsConfigUiState> = _state.asStateFlow()

    init {
        load()
    }

    fun load() {
        _state.update { it.copy(isLoading = true, loadError = null) }
        viewModelScope.launch {
            runCatching { financeRepository.fetchDsConfig() }
                .onSuccess { dto ->
                    _state.update {
                        it.copy(
                            isLoading = false,
                            periodMode = dto.periodMode,
                            lengthText = dto.periodLength.toString(),
                            cutoff = dto.cutoff,
                            formula = dto.formula
                        )
                    }
                    // This runs only after the loaded values are in state, so the first preview
                    // reflects the stored config. It returns without any message if the formula
                    // check already failed.
                    preview()
                }
                .onFailure { e ->
                    _state.update {
                        // A failed load replaces none of the editable fields, so they keep their
                        // previous values.
                        it.copy(isLoading = false, loadError = e.message ?: "Falha ao carregar.")
                    }
                }
        }
    }

    /**
     * Switching to DIAS sets the length to 90 and MESES sets it to 3; any other mode keeps the
     * typed text.
     */
    fun onModeChange(value: String) = _state.update {
        val length = when {
            value == DsPeriodMode.DIAS -> "90"
            value == DsPeriodMode.MESES -> "3"
            else -> it.lengthText
        }
        // Choosing the mode already selected keeps the typed length. With MESES and "6", picking
        // DIAS gives "90", while picking MESES again keeps "6".
        it.copy(periodMode = value, lengthText = if (value == it.periodMode) it.lengthText else length)
            .copy(preview = null)
    }

    fun onLengthChange(value: String) = _state.update {
        // Only digits are kept, at most three, so "1a2b34" becomes "123". Each settings edit sets
        // preview to null so a result for older settings is not shown.
        it.copy(lengthText = value.filter { c -> c.isDigit() }.take(3), preview = null)
    }

    fun onCutoffChange(value: String) = _state.update { it.copy(cutoff = value, preview = null) }

    fun onFormulaChange(value: String) = _state.update { it.copy(formula = value.take(200), preview = null) }

    /**
     * The test inputs keep up to six digits and, unlike the settings edits, leave the current
     * preview in place.
     */
    fun onTestS(value: String) = _state.update { it.copy(testS = value.filter { c -> c.isDigit() }.take(6)) }
    fun onTestF(value: String) = _state.update { it.copy(testF = value.filter { c -> c.isDigit() }.take(6)) }
    fun onTestH(value: String) = _state.update { it.copy(testH = value.filter { c -> c.isDigit() }.take(6)) }
    fun onTestP(value: String) = _state.update { it.copy(testP = value.filter { c -> c.isDigit() }.take(6)) }

    /** Valida a fórmula no cliente e pede o preview ao backend. */
    fun preview() {
        val s = _state.value
        // A failing formula check ends the call without setting busy or message, leaving the state
        // unchanged.
        if (s.formulaCheck is DsFormula.Result.Error) return
        _state.update { it.copy(previewBusy = true, message = "") }
        viewModelScope.launch {
            runCatching { financeRepository.previewDsConfig(s.toDto()) }
                .onSuccess { dto ->
                    _state.update { it.copy(previewBusy = false, preview = dto) }
                }
                .onFailure { e ->
                    _state.update {
                        it.copy(
                            previewBusy = false,
                            message = e.message ?: "Falha ao calcular.",
                            isError = true
                        )
                    }
                }
        }
    }

    fun save(onDone: () -> Unit) {
        val s = _state.value
        val invalid = s.formulaCheck as? DsFormula.Result.Error
        if (invalid != null) {
            _state.update { it.copy(message = invalid.message, isError = true) }
            return
        }
        // An empty or non-numeric length becomes 0, which fails both range checks below. A mode
        // other than DIAS or MESES skips both checks.
        val len = s.lengthText.toIntOrNull() ?: 0
        if (s.periodMode == DsPeriodMode.MESES && len !in 1..12) {
            _state.update { it.copy(message = "Meses deve ficar entre 1 e 12.", isError = true) }
            return
        }
        if (s.periodMode == DsPeriodMode.DIAS && len !in 1..365) {
            _state.update { it.copy(message = "Dias deve ficar entre 1 e 365.", isError = true) }
            return
        }
        _state.update { it.copy(isBusy = true, message = "") }
        viewModelScope.launch {
            runCatching { financeRepository.saveDsConfig(s.toDto()) }
                .onSuccess {
                    // The success message is set just before onDone, which is expected to leave
                    // the screen.
                    _state.update { it.copy(isBusy = false, message = "Cálculo do DS salvo.", isError = false) }
                    onDone()
                }
                .onFailure { e ->
                    _state.update {
                        it.copy(
                            isBusy = false,
                            message = e.message ?: "Falha ao salvar.",
                            isError = true
                        )
                    }
                }
        }
    }

    class Factory(private val financeRepository: FinanceRepository) : ViewModelProvider.Factory {
        /**
         * Every requested class gets a DsConfigViewModel, because modelClass is ignored and the
         * cast is unchecked.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return DsConfigViewModel(financeRepository) as T
        }
    }
}
