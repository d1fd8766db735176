/*
 * Drives a two-step screen for opening and confirming an occurrence on a delivered package,
 * keeping all form and status data in one HubPnrUiState flow that the public methods update. In
 * step 1, the typed code is looked up through a remote client built from the current session, and
 * only eligible delivery states move the screen to step 2. There the form is validated and handed
 * to FinanceRepository, after which a sync runs and the context is looked up again. Separately,
 * registeredPnrs streams the stored occurrences of the session's agency.
 */
package br.com.obnomex.logistica.ui.pnr

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import br.com.obnomex.logistica.data.local.entity.PnrCaseEntity
import br.com.obnomex.logistica.data.prefs.SessionPrefs
import br.com.obnomex.logistica.data.remote.ApiClientFactory
import br.com.obnomex.logistica.data.repository.FinanceRepository
import br.com.obnomex.logistica.data.repository.SyncRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Built through Factory below, since its constructor takes the repositories and session prefs.
 */
class HubPnrViewModel(
    private val financeRepository: FinanceRepository,
    private val syncRepository: SyncRepository,
    private val prefs: SessionPrefs,
) : ViewModel() {
    /**
     * Every change goes through update with copy, so fields not named in a call keep their values.
     */
    private val _uiState = MutableStateFlow(HubPnrUiState())
    val uiState: StateFlow<HubPnrUiState> = _uiState.asStateFlow()

    // Observa a agência da sessão (agencyId ou, na falta, agencyNumber); ao mudar, recria o Flow.
    val registeredPnrs: StateFlow<List<PnrCaseEntity>> = prefs.sessionFlow
        .transformLatest { s ->
            val agencyKey = s?.agencyId?.takeIf { it.isNotBlank() } ?: s?.agencyNumber ?: ""
            // An empty key yields an empty list instead of a query. emitAll keeps collecting the
            // repository flow until a new session value makes transformLatest cancel it, and
            // stateIn keeps it running for 5 seconds after the last subscriber leaves.
            if (agencyKey.isBlank()) emit(emptyList()) else emitAll(financeRepository.observeAgencyPnrs(agencyKey))
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    init {
        // Syncs once on creation, in viewModelScope, so it is cancelled if the view model is
        // cleared.
        viewModelScope.launch { syncRepository.syncIfOnline(true) }
    }

    fun onCodeChange(v: String) {
        // Dropping the context and returning to step 1 means a context loaded for the previous
        // code is never shown or confirmed against the new one.
        _uiState.update { it.copy(packageCode = v, message = "", isError = false, context = null, step = 1) }
    }

    fun onOccurrenceTypeChange(v: String) { _uiState.update { it.copy(occurrenceType = v) } }
    fun onReasonChange(v: String) { _uiState.update { it.copy(reason = v, message = "", isError = false) } }
    fun onProductValueChange(v: String) { _uiState.update { it.copy(productValueText = v, message = "", isError = false) } }
    /**
     * Only the step changes; the context and the typed reason and value stay as they were.
     */
    fun backToStep1() { _uiState.update { it.copy(step = 1) } }

    /** Passo 1 — consulta o contexto da entrega. Só avança para o passo 2 quando elegível. */
    fun lookup() {
        viewModelScope.launch {
            // Captured before the request so the check after the call can compare it with whatever
            // the field holds by then.
            val code = _uiState.value.packageCode.trim()
            if (code.isBlank()) {
                _uiState.update { it.copy(message = "Informe o código.", isError = true) }
                return@launch
            }
            _uiState.update { it.copy(isBusy = true, message = "Consultando…", isError = false) }
            try {
                // Reads the current session once; with no session, error throws and the catch
                // below shows its message.
                val session = prefs.sessionFlow.first() ?: error("Sem sessão")
                // A client is created per lookup from the session's base URL.
                val api = ApiClientFactory.create(session.apiBaseUrl)
                val ctx = api.deliveryContext(session.bearer, code)
                // The code may have been edited while the request was running; a context for a
                // different code is not applied.
                if (_uiState.value.packageCode.trim() != code) {
                    _uiState.update { it.copy(isBusy = false) }
                    return@launch
                }
                // Only these two states reach step 2. Any other state keeps step 1 but still
                // stores the context and shows the state in the error message.
                if (ctx.state == "ENTREGUE" || ctx.state == "PNR_EM_ANALISE") {
                    _uiState.update {
                        it.copy(
                            isBusy = false,
                            step = 2,
                            context = ctx,
                            message = "Confira o resumo e preencha a ocorrência.",
                        )
                    }
                } else {
                    _uiState.update {
                        it.copy(
                            isBusy = false,
                            step = 1,
                            context = ctx,
                            message = "Pacote ainda não foi entregue (estado: ${ctx.state}).",
                            isError = true,
                        )
                    }
                }
            } catch (e: Exception) {
                // Any failure, including a missing session, clears the busy flag; the exception
                // message is shown when it has one.
                _uiState.update { it.copy(isBusy = false, message = e.message ?: "Falha ao consultar", isError = true) }
            }
        }
    }

    /** Abre a ocorrência e volta ao passo 1. */
    fun openPnr() {
        viewModelScope.launch {
            val current = _uiState.value
            val code = current.packageCode.trim()
            val reason = current.reason.trim()
            // Built before validation: type "T" with reason "abcde" gives "T: abcde".
            val description = "${current.occurrenceType}: $reason".trim()
            val valueCents = parseMoneyToCents(current.productValueText)
            // Length is counted after trimming, so "  abcd  " is rejected.
            if (code.isBlank() || reason.length < 5) {
                _uiState.update { it.copy(message = "Código e descrição (mín. 5 caracteres) são obrigatórios.", isError = true) }
                return@launch
            }
            // Empty or unparsable text gives null and "0" gives 0, so both stop here; "150,00"
            // passes as 15000.
            if (valueCents == null || valueCents <= 0L) {
                _uiState.update { it.copy(message = "Informe o valor do produto (ex.: 150,00).", isError = true) }
                return@launch
            }
            _uiState.update { it.copy(isBusy = true, message = "Abrindo ocorrência…", isError = false) }
            try {
                financeRepository.openPnr(code, description, valueCents)
                syncRepository.syncIfOnline(true)
                _uiState.update {
                    it.copy(
                        isBusy = false,
                        step = 1,
                        reason = "",
                        productValueText = "",
                        message = "Ocorrência aberta. Ainda não desconta da reserva do motorista.",
                    )
                }
                // The code field is not cleared, so this lookup reloads the context for the same
                // package after the sync. It may move the screen back to step 2, and its own
                // messages replace the one above.
                lookup()
            } catch (e: Exception) {
                _uiState.update { it.copy(isBusy = false, message = e.message ?: "Falha ao abrir ocorrência", isError = true) }
            }
        }
    }

    fun confirmPnr() {
        viewModelScope.launch {
            // Without a loaded context carrying a pnrId, nothing happens and no message is shown.
            val pnrId = _uiState.value.context?.pnrId ?: return@launch
            _uiState.update { it.copy(isBusy = true, message = "Confirmando ocorrência…", isError = false) }
            try {
                // Read from the same context and possibly null; passed on as is.
                val driverId = _uiState.value.context?.driverId
                financeRepository.confirmPnr(pnrId, driverId)
                syncRepository.syncIfOnline(true)
                _uiState.update { it.copy(isBusy = false, message = "Ocorrência confirmada. Desconto lançado na reserva do motorista.") }
                lookup()
            } catch (e: Exception) {
                _uiState.update { it.copy(isBusy = false, message = e.message ?: "Falha ao confirmar", isError = true) }
            }
        }
    }

    /** Aceita "150", "150,00", "150.50", "R$ 1.234,56" (ponto como separador de milhar) -> centavos. */
    private fun parseMoneyToCents(raw: String): Long? {
        // Strips "R$" and spaces, drops every "." as a thousands separator, then turns "," into
        // the decimal point: "R$ 1.234,56" -> "1234.56". A lone dot followed by one or two digits
        // and no comma, such as "150.50", is read as the decimal separator.
        val s = raw.trim()
            .replace("R$", "")
            .replace(" ", "")
        // "1.23" matches the pattern and gives 123 cents, while "1.234" does not match, loses its
        // dot and gives 123400.
        val normalized = if (!s.contains(',') && Regex("""\d*\.\d{1,2}""").matches(s)) s
        else s.replace(".", "").replace(",", ".")
        // Empty input or leftover letters fail to parse and return null.
        val value = normalized.toDoubleOrNull() ?: return null
        if (value < 0) return null
        // Rounding instead of truncating: 0.29 * 100 is 28.999999999999996 as a double and rounds
        // to 29.
        return kotlin.math.round(value * 100.0).toLong()
    }

    /**
     * Lets ViewModelProvider build this view model with its three constructor dependencies;
     * modelClass is not consulted.
     */
    class Factory(
        private val financeRepository: FinanceRepository,
        private val syncRepository: SyncRepository,
        private val prefs: SessionPrefs,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = HubPnrViewModel(financeRepository, syncRepository, prefs) as T
    }
}
