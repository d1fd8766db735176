/*
 * Loads the management earnings dashboard for the logged-in session and lets the UI register or
 * undo a driver's payment for a closed period. reload reads the current session, then fetches a
 * snapshot pair into uiState. Both payment actions share payBusy and payMessage. Each calls the
 * repository, then reload so the dashboard reflects the change, and maps HTTP status codes to user
 * messages.
 */
package br.com.obnomex.logistica.ui.finance.management

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import br.com.obnomex.logistica.data.prefs.SessionPrefs
import br.com.obnomex.logistica.data.repository.FinanceRepository
import br.com.obnomex.logistica.domain.finance.DriverPaymentMethod
import br.com.obnomex.logistica.domain.finance.FinancialPeriod
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException

/** Visão de ganhos para gerência, com registro e estorno de pagamentos de períodos fechados. */
class ManagementPaymentsViewModel(
    private val financeRepository: FinanceRepository,
    private val prefs: SessionPrefs,
) : ViewModel() {

    /**
     * Outside the loading-flag step, reload replaces the whole state rather than merging it, so a
     * failed fetch clears any dashboard shown before.
     */
    private val _uiState = MutableStateFlow(ManagementUiState())
    val uiState: StateFlow<ManagementUiState> = _uiState.asStateFlow()

    private val _payBusy = MutableStateFlow(false)
    /** True enquanto um pagamento de período fechado está sendo registrado ou desfeito. */
    val payBusy: StateFlow<Boolean> = _payBusy

    private val _payMessage = MutableStateFlow<String?>(null)
    /** Mensagem de sucesso/erro da última operação de pagamento. */
    val payMessage: StateFlow<String?> = _payMessage

    /**
     * Loads on creation, so the screen gets data without the UI having to call reload first.
     */
    init {
        reload()
    }

    fun reload() {
        viewModelScope.launch {
            // first() takes only the current session value, so a later login does not trigger a
            // reload by itself.
            val session = prefs.sessionFlow.first()
            if (session == null) {
                _uiState.value = ManagementUiState(isLoading = false, error = "Faça login como gerência.")
                return@launch
            }
            // Keeps any dashboard already shown visible during loading; only the flag and the
            // error are reset.
            _uiState.update { it.copy(isLoading = true, error = null) }
            // A null result means the fetch failed; otherwise first is the current dashboard and
            // second the previous one.
            val snapshot = financeRepository.fetchManagementDashboardSnapshot()
            if (snapshot == null) {
                _uiState.value = ManagementUiState(
                    isLoading = false,
                    error = "Não foi possível carregar os ganhos do servidor.",
                )
            } else {
                _uiState.value = ManagementUiState(
                    isLoading = false,
                    dashboard = snapshot.first,
                    previousDashboard = snapshot.second,
                )
            }
        }
    }

    /**
     * Registra o pagamento de um motorista num período já fechado e recarrega o painel.
     */
    fun processClosedPeriodPayment(driverId: String, period: FinancialPeriod, paymentMethod: String = DriverPaymentMethod.PIX) {
        viewModelScope.launch {
            _payBusy.value = true
            _payMessage.value = null
            try {
                financeRepository.processDriverPayment(driverId, period, paymentMethod = paymentMethod)
                // reload launches its own coroutine and returns at once, so the success message
                // and the cleared busy flag appear before the refreshed dashboard arrives.
                reload()
                _payMessage.value = "Pagamento registrado (${DriverPaymentMethod.label(paymentMethod)})."
            } catch (e: HttpException) {
                // For example, a 403 response yields the permission text, while any unlisted code,
                // such as 500, falls to the generic text carrying the number.
                _payMessage.value = when (e.code()) {
                    400 -> "Pagamento inválido para este período."
                    403 -> "Sem permissão."
                    404 -> "Servidor desatualizado (HTTP 404). Atualize a API."
                    else -> "Falha ao pagar (HTTP ${e.code()})."
                }
            } catch (e: Exception) {
                // Any other exception shows its own message, or a default when it has none.
                _payMessage.value = e.message ?: "Falha ao processar pagamento"
            } finally {
                // Cleared in finally, so the flag resets after success and after every failure
                // path.
                _payBusy.value = false
            }
        }
    }

    /**
     * Desfaz um pagamento registrado num período já fechado ("cancelar pagar"). O motorista volta para
     * a pagar nesse período.
     */
    fun reverseClosedPeriodPayment(driverId: String, period: FinancialPeriod) {
        viewModelScope.launch {
            _payBusy.value = true
            _payMessage.value = null
            try {
                financeRepository.reverseDriverPayment(driverId, period)
                reload()
                _payMessage.value = "Pagamento desfeito — valor voltou para a pagar."
            } catch (e: HttpException) {
                _payMessage.value = when (e.code()) {
                    // Here a 400 response means the period has no registered payment to reverse.
                    400 -> "Não há pagamento para desfazer neste período."
                    403 -> "Sem permissão."
                    404 -> "Servidor desatualizado (HTTP 404). Atualize a API."
                    else -> "Falha ao desfazer (HTTP ${e.code()})."
                }
            } catch (e: Exception) {
                _payMessage.value = e.message ?: "Falha ao desfazer pagamento"
            } finally {
                _payBusy.value = false
            }
        }
    }

    /**
     * Ignores modelClass and always builds this view model, hence the unchecked cast; request only
     * this class from it.
     */
    class Factory(
        private val financeRepository: FinanceRepository,
        private val prefs: SessionPrefs,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ManagementPaymentsViewModel(financeRepository, prefs) as T
        }
    }
}
