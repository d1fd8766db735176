/*
 * Backs a Compose screen that edits an agency's pay rules. Creating it forces a sync, loads the
 * agency's config and turns cents and permille into editable text. Each field handler replaces one
 * text value in the single shared state. save() parses and checks those texts in a fixed order,
 * sends one AgencyPayConfig to the repository and turns failures into user messages.
 */
package br.com.obnomex.logistica.ui.finance.management

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import br.com.obnomex.logistica.data.prefs.SessionPrefs
import br.com.obnomex.logistica.data.repository.FinanceRepository
import br.com.obnomex.logistica.data.repository.SyncRepository
import br.com.obnomex.logistica.domain.finance.AgencyPayConfig
import br.com.obnomex.logistica.domain.finance.PeriodType
import br.com.obnomex.logistica.domain.finance.parsePercentToPermille
import br.com.obnomex.logistica.domain.finance.permilleToPercentText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import retrofit2.HttpException

class PayRulesEditViewModel(
    private val financeRepository: FinanceRepository,
    private val syncRepository: SyncRepository,
    private val prefs: SessionPrefs,
) : ViewModel() {

    private val _uiState = mutableStateOf(PayRulesEditUiState())
    /**
     * Exposed as the same MutableState object as _uiState, so a caller holding it can also write
     * the state directly.
     */
    val uiState: MutableState<PayRulesEditUiState> = _uiState

    init {
        // The repository read runs only after the sync call returns. If there is no session, the
        // state stays at its default values.
        viewModelScope.launch {
            syncRepository.syncIfOnline(force = true)
            val session = prefs.sessionFlow.first() ?: return@launch
            val config = financeRepository.getPayConfig(session.agencyId)
            // This replaces the whole state, so anything typed before loading finished is
            // overwritten. A stored start day of 31 shows as "28", and 0 shows as "1".
            _uiState.value = PayRulesEditUiState(
                mlBaseText = centsToText(config.mlBaseCents),
                bonusText = centsToText(config.bonusPerDeliveryCents),
                targetText = permilleToPercentText(config.successTargetPermille),
                earningText = centsToText(config.deliveryEarningCents),
                reserveText = centsToText(config.pnrReserveCents),
                analysisDaysText = config.analysisDaysAfterClose.toString(),
                periodType = PeriodType.normalize(config.periodType),
                periodStartDayText = config.periodStartDay.coerceIn(1, 28).toString(),
                message = "Novas regras valem s\u00f3 para as pr\u00f3ximas entregas \u2014 n\u00e3o recalculam pacotes j\u00e1 feitos.",
            )
        }
    }

    /**
     * Each change handler clears the message so an old error disappears once the user edits.
     * isError is left unchanged until the next save.
     */
    fun onMlBaseChange(v: String) {
        _uiState.value = _uiState.value.copy(mlBaseText = v, message = "")
    }

    fun onBonusChange(v: String) {
        _uiState.value = _uiState.value.copy(bonusText = v, message = "")
    }

    fun onTargetChange(v: String) {
        _uiState.value = _uiState.value.copy(targetText = v, message = "")
    }

    fun onEarningChange(v: String) {
        _uiState.value = _uiState.value.copy(earningText = v, message = "")
    }

    fun onReserveChange(v: String) {
        _uiState.value = _uiState.value.copy(reserveText = v, message = "")
    }

    fun onAnalysisDaysChange(v: String) {
        _uiState.value = _uiState.value.copy(analysisDaysText = v, message = "")
    }

    fun onPeriodTypeChange(v: String) {
        _uiState.value = _uiState.value.copy(periodType = v, message = "")
    }

    fun onPeriodStartDayChange(v: String) {
        _uiState.value = _uiState.value.copy(periodStartDayText = v, message = "")
    }

    /**
     * onSaved runs only after the repository call succeeds. Every early return leaves isBusy
     * untouched and sets isError.
     */
    fun save(onSaved: () -> Unit) {
        viewModelScope.launch {
            val session = prefs.sessionFlow.first() ?: return@launch
            val ml = parseMoneyToCents(_uiState.value.mlBaseText)
            val bonus = parseMoneyToCents(_uiState.value.bonusText)
            val target = parsePercentToPermille(_uiState.value.targetText)
            val earning = parseMoneyToCents(_uiState.value.earningText)
            val reserve = parseMoneyToCents(_uiState.value.reserveText)
            val analysisDays = _uiState.value.analysisDaysText.trim().toIntOrNull()
            val periodStartDay = _uiState.value.periodStartDayText.trim().toIntOrNull()
            // Parsing happens before any range check, so one unreadable field gives only this
            // generic message and hides the checks below.
            if (ml == null || bonus == null || target == null || earning == null || reserve == null ||
                analysisDays == null || periodStartDay == null
            ) {
                _uiState.value = _uiState.value.copy(message = "Verifique os valores informados.", isError = true)
                return@launch
            }
            // The checks run in order, and the first one that fails decides the message shown.
            if (analysisDays < 1) {
                _uiState.value = _uiState.value.copy(message = "Dias de an\u00e1lise devem ser pelo menos 1.", isError = true)
                return@launch
            }
            if (periodStartDay !in 1..28) {
                _uiState.value = _uiState.value.copy(message = "Dia de in\u00edcio deve ser entre 1 e 28.", isError = true)
                return@launch
            }
            // Reserve may equal earning but not exceed it. For example, earning "5,00" (500) with
            // reserve "6,00" (600) is rejected, while 500 and 500 passes.
            if (reserve > earning) {
                _uiState.value = _uiState.value.copy(
                    message = "Reserva n\u00e3o pode ser maior que o valor bruto do motorista.",
                    isError = true,
                )
                return@launch
            }
            // isBusy is set only after every check passes, so a rejected form never shows a
            // saving state.
            _uiState.value = _uiState.value.copy(isError = false, isBusy = true)
            try {
                // The period type is normalized again here, because the text set by
                // onPeriodTypeChange is stored as given.
                financeRepository.updatePayConfig(
                    session.agencyId,
                    AgencyPayConfig(
                        mlBaseCents = ml,
                        bonusPerDeliveryCents = bonus,
                        successTargetPermille = target,
                        deliveryEarningCents = earning,
                        pnrReserveCents = reserve,
                        analysisDaysAfterClose = analysisDays,
                        periodType = PeriodType.normalize(_uiState.value.periodType),
                        periodStartDay = periodStartDay,
                    ),
                )
                // isBusy is cleared before onSaved runs, so the state is already settled when the
                // callback fires.
                _uiState.value = _uiState.value.copy(message = "Regras salvas no servidor.", isBusy = false)
                onSaved()
            } catch (ex: HttpException) {
                // HTTP 400 points at the reserve rule, and 401 and 403 ask for a new manager
                // login. Any other code is shown as it is.
                val msg = when (ex.code()) {
                    400 -> "Servidor recusou os valores. Confira reserva \u2264 valor do motorista."
                    401, 403 -> "Sem permiss\u00e3o ou sess\u00e3o expirada. Entre de novo como ger\u00eancia."
                    else -> "Falha ao salvar no servidor (HTTP ${ex.code()})."
                }
                _uiState.value = _uiState.value.copy(message = msg, isError = true, isBusy = false)
            } catch (ex: Exception) {
                // Any other failure shows the exception's own message, or a generic one when that
                // message is null.
                _uiState.value = _uiState.value.copy(
                    message = ex.message ?: "Falha ao salvar regras no servidor.",
                    isError = true,
                    isBusy = false,
                )
            }
        }
    }

    /**
     * Splits whole units from cents with a comma, for example 123456 gives "1234,56" and 5 gives
     * "0,05".
     */
    private fun centsToText(cents: Long): String = "%d,%02d".format(cents / 100, cents % 100)

    // Accepts Brazilian money input such as "R$ 1.234,56"; a lone dot followed by one or two
    // digits and no comma, such as "12.50", is read as the decimal separator. Negative values
    // are rejected.
    private fun parseMoneyToCents(raw: String): Long? {
        // Removes the currency sign and all spaces, so "R$ 1.234,56" becomes "1.234,56" before the
        // separator is chosen.
        val s = raw.trim()
            .replace("R$", "")
            .replace(" ", "")
        // Given "1.234,56", the comma branch drops dots and swaps the comma, giving 1234.56. Given
        // "12.50", there is no comma and the pattern matches, giving 12.50. Given "1.234", three
        // digits follow the dot, so it is read as thousands, giving 1234.
        val amount = (if (!s.contains(',') && Regex("""\d*\.\d{1,2}""").matches(s)) s
        else s.replace(".", "").replace(",", "."))
            .toDoubleOrNull() ?: return null
        if (amount < 0.0) return null
        // Rounding rather than truncating keeps values such as 0.29, which times 100 is just below
        // 29, at 29 cents.
        return kotlin.math.round(amount * 100.0).toLong()
    }

    /**
     * Builds this view model with the given dependencies for any requested class. The cast holds
     * only when PayRulesEditViewModel is the class that was asked for.
     */
    class Factory(
        private val financeRepository: FinanceRepository,
        private val syncRepository: SyncRepository,
        private val prefs: SessionPrefs,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return PayRulesEditViewModel(financeRepository, syncRepository, prefs) as T
        }
    }
}
