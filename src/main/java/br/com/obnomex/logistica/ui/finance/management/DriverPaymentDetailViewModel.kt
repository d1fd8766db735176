/*
 * Holds the state for one driver's payment detail screen in a fixed period, which is given as ISO
 * start and end strings. The dashboard flow merges a dashboard fetched from the server with the
 * locally observed current and previous-period dashboards, and picks the one whose period matches.
 * The payment breakdown is recomputed from that chosen dashboard together with the agency ledger,
 * PNRs and pay config. On creation, and after each successful pay or reverse call, the remote
 * snapshot is fetched again and a sync is requested. The busy and message flows report each
 * action's progress and outcome, and actions do nothing while no dashboard is available.
 */
package br.com.obnomex.logistica.ui.finance.management

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import br.com.obnomex.logistica.data.prefs.SessionPrefs
import br.com.obnomex.logistica.data.repository.FinanceRepository
import br.com.obnomex.logistica.data.repository.SyncRepository
import br.com.obnomex.logistica.domain.finance.AgencyManagementDashboard
import br.com.obnomex.logistica.domain.finance.DriverEarningsBreakdown
import br.com.obnomex.logistica.domain.finance.DriverPaymentMethod
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import retrofit2.HttpException

/** Detalhe de um motorista para conferência e ação de pagamento. */
class DriverPaymentDetailViewModel(
    private val driverId: String,
    private val periodStartIso: String,
    private val periodEndIso: String,
    private val financeRepository: FinanceRepository,
    private val syncRepository: SyncRepository,
    private val prefs: SessionPrefs
) : ViewModel() {

    /**
     * Set to true once an action has a period to act on, and reset in the finally block whatever
     * the outcome.
     */
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy

    /**
     * Cleared when each action starts, then holds either the success text or an error message.
     */
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message

    /**
     * The last server snapshot chosen by init or an action; it stays null until a fetch returns
     * non-null, so local data can be shown first.
     */
    private val remoteDashboard = MutableStateFlow<AgencyManagementDashboard?>(null)

    /** Dados do período selecionado; sem correspondência, cai para o painel local. */
    val dashboard: StateFlow<AgencyManagementDashboard?> = combine(
        remoteDashboard,
        prefs.sessionFlow.flatMapLatest { session ->
            if (session == null) {
                // With no session both local values are null, so the choice below rests on the
                // remote dashboard alone.
                flowOf(null to null)
            } else {
                combine(
                    financeRepository.observeManagementDashboard(session.agencyId),
                    financeRepository.observePreviousPeriodDashboard(session.agencyId)
                ) { local, previous -> local to previous }
            }
        }
    ) { remote, localPair ->
        val (local, previousLocal) = localPair
        // An exact period match wins, checked in the order remote, previous-local, then local.
        // Without any match, the remote is still preferred, then the previous-local but only if it
        // lists this driver, and otherwise the current local. For example, with remote null, a
        // non-matching local and a non-matching previous-local that contains this driver, the
        // previous-local is shown.
        when {
            remote?.matchesPeriod() == true -> remote
            previousLocal?.matchesPeriod() == true -> previousLocal
            local?.matchesPeriod() == true -> local
            remote != null -> remote
            previousLocal?.drivers?.any { it.driverId == driverId } == true -> previousLocal
            else -> local
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * Null when there is no session or no dashboard; otherwise it is recomputed whenever the
     * dashboard, ledger, PNRs or config emit.
     */
    val paymentBreakdown: StateFlow<DriverEarningsBreakdown?> = prefs.sessionFlow.flatMapLatest { session ->
        if (session == null) {
            flowOf(null)
        } else {
            combine(
                dashboard,
                financeRepository.observeAgencyLedger(session.agencyId),
                financeRepository.observeAgencyPnrs(session.agencyId),
                financeRepository.observePayConfig(session.agencyId)
            ) { d, ledger, pnrs, config ->
                d?.let {
                    // The analysis days are clamped to at least 1, so a configured 0 or a negative
                    // value becomes 1.
                    financeRepository.breakdownForDriverInPeriod(
                        driverId, it.period, ledger, pnrs, analysisDaysAfterClose = config.analysisDaysAfterClose.coerceAtLeast(1)
                    )
                }
            }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    init {
        viewModelScope.launch {
            // A null snapshot leaves the remote value unchanged; the sync still runs afterwards
            // unless the fetch throws.
            financeRepository.fetchManagementDashboardSnapshot()?.let { (current, previous) ->
                // Prefere o período anterior quando é ele o período aberto nesta tela.
                remoteDashboard.value = if (previous?.matchesPeriod() == true) previous else current
            }
            syncRepository.syncIfOnline(false)
        }
    }

    /**
     * The comparison is textual, so the bounds' toString output must equal the strings passed to
     * the factory exactly.
     */
    private fun AgencyManagementDashboard.matchesPeriod(): Boolean =
        period.start.toString() == periodStartIso && period.end.toString() == periodEndIso

    fun processPayment(paymentMethod: String = DriverPaymentMethod.PIX) {
        viewModelScope.launch {
            // Uses the period of whichever dashboard is currently chosen, and that may be a
            // fallback from another period.
            val period = dashboard.value?.period ?: return@launch
            _busy.value = true
            _message.value = null
            try {
                financeRepository.processDriverPayment(driverId, period, paymentMethod = paymentMethod)
                // The fetch runs again after the call so the remote dashboard shows the new
                // payment state.
                financeRepository.fetchManagementDashboardSnapshot()?.let { (current, previous) ->
                    remoteDashboard.value = if (previous?.matchesPeriod() == true) previous else current
                }
                syncRepository.syncIfOnline(false)
                _message.value = "Pagamento registrado (${DriverPaymentMethod.label(paymentMethod)})."
            } catch (e: HttpException) {
                // For a 400 the exception's message is shown when it is not blank; other codes map
                // to fixed texts.
                _message.value = when (e.code()) {
                    400 -> e.message?.takeIf { it.isNotBlank() } ?: "Pagamento inválido para este período."
                    403 -> "Sem permissão."
                    404 -> "Servidor desatualizado (HTTP 404). Atualize a API e tente de novo."
                    else -> "Falha ao pagar (HTTP ${e.code()})."
                }
            } catch (e: Exception) {
                // Any other exception shows its message, or a fixed fallback when the message is
                // null.
                _message.value = e.message ?: "Falha ao processar pagamento"
            } finally {
                _busy.value = false
            }
        }
    }

    /**
     * Follows the same steps as processPayment but undoes the period's payment; a 400 is read as
     * there being no payment to undo.
     */
    fun reversePayment() {
        viewModelScope.launch {
            val period = dashboard.value?.period ?: return@launch
            _busy.value = true
            _message.value = null
            try {
                financeRepository.reverseDriverPayment(driverId, period)
                financeRepository.fetchManagementDashboardSnapshot()?.let { (current, previous) ->
                    remoteDashboard.value = if (previous?.matchesPeriod() == true) previous else current
                }
                syncRepository.syncIfOnline(false)
                _message.value = "Pagamento desfeito — valor voltou para a pagar."
            } catch (e: HttpException) {
                _message.value = when (e.code()) {
                    400 -> "Não há pagamento para desfazer neste período."
                    403 -> "Sem permissão."
                    404 -> "Servidor desatualizado (HTTP 404). Atualize a API."
                    else -> "Falha ao desfazer (HTTP ${e.code()})."
                }
            } catch (e: Exception) {
                _message.value = e.message ?: "Falha ao desfazer pagamento"
            } finally {
                _busy.value = false
            }
        }
    }

    /**
     * Passes its arguments straight to the view model; because the cast is unchecked, it returns
     * this type whatever class is requested.
     */
    class Factory(
        private val driverId: String,
        private val periodStartIso: String,
        private val periodEndIso: String,
        private val financeRepository: FinanceRepository,
        private val syncRepository: SyncRepository,
        private val prefs: SessionPrefs
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            DriverPaymentDetailViewModel(
                driverId, periodStartIso, periodEndIso, financeRepository, syncRepository, prefs
            ) as T
    }
}
