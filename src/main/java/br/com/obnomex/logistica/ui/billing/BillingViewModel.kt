/*
 * Drives the subscription screen by keeping one SubscriptionUiState in a StateFlow, which every
 * action changes through copy-based updates. checkStatus loads the server status, seat limits and
 * prices. The Pix path runs generatePixCharge or requestSeatUpgrade to get a copy-and-paste code,
 * then onPixCopied, which starts a single polling job that calls checkStatus again once the charge
 * is PAID. The Google Play path runs subscribe to open the purchase flow and verifyLatestPurchase
 * to send the active purchase token to the server. The seat changes, the new Pix requests and
 * onCleared all cancel the shared pollJob so that an outdated charge is never polled.
 */
package br.com.obnomex.logistica.ui.billing

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import br.com.obnomex.logistica.billing.PlayBillingManager
import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.data.repository.BillingRepository
import com.android.billingclient.api.BillingClient
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Each public action launches its work in viewModelScope, so it is cancelled with the ViewModel,
 * and reports progress only by writing busy, message and isError into the shared state.
 */
class BillingViewModel(
    private val billingRepository: BillingRepository,
    private val billingManager: PlayBillingManager,
) : ViewModel() {

    /**
     * Writes always go through update with copy, so coroutines running at the same time each
     * change only their own fields without losing the others' changes.
     */
    private val _uiState = MutableStateFlow(SubscriptionUiState())
    val uiState: StateFlow<SubscriptionUiState> = _uiState.asStateFlow()

    /**
     * Holds at most one payment-polling loop; startPolling cancels the previous one before storing
     * the next.
     */
    private var pollJob: Job? = null
    private var sessionRef: StoredSession? = null

    /**
     * On failure only busy, message and isError change, so the last known prices, seats and active
     * flag stay on screen.
     */
    fun checkStatus(session: StoredSession) {
        sessionRef = session
        viewModelScope.launch {
            _uiState.update { it.copy(busy = true, message = null, isError = false) }
            runCatching {
                billingRepository.getStatus(session)
            }.onSuccess { dto ->
                val hint = when {
                    dto.fromOfflineCache && dto.active ->
                        dto.message
                    dto.status.equals("TRIAL", ignoreCase = true) ->
                        dto.message?.takeIf { it.isNotBlank() }
                            ?: "Teste gratuito ativo — bipagem liberada."
                    !dto.active && dto.required ->
                        if (session.isGerencia) {
                            "Gere o Pix abaixo para liberar a bipagem. Ao copiar, o app acompanha o pagamento sozinho."
                        } else {
                            "Aguardando a gerência pagar a assinatura para liberar a bipagem."
                        }
                    dto.status.equals("NOT_REQUIRED", ignoreCase = true) && session.isGerencia ->
                        "Tela de assinatura ativa (teste). Servidor ainda não exige cobrança."
                    else -> dto.message
                }
                // Null or out-of-range server values fall back to 2 seats, 2 included drivers,
                // 98.99 and 10.0. The selection starts at the larger of the limit and the included
                // count: limit 5 with 2 included gives 5, limit 1 with 3 included gives 3.
                val seatLimit = dto.driverSeatLimit?.takeIf { it > 0 } ?: 2
                val nIncluded = dto.includedDrivers?.takeIf { it >= 0 } ?: 2
                val base = dto.basePrice ?: 98.99
                val extra = dto.extraDriverPrice ?: 10.0
                // isError is true only when the subscription is inactive and either required or
                // EXPIRED, so an inactive NOT_REQUIRED status is not shown as an error.
                _uiState.update {
                    it.copy(
                        busy = false,
                        message = hint,
                        isError = !dto.active && (dto.required || dto.status.equals("EXPIRED", ignoreCase = true)),
                        active = dto.active,
                        status = dto.status,
                        serverRequired = dto.required,
                        monthlyAmountLabel = dto.monthlyAmount?.let(::formatBrl),
                        trialDaysRemaining = dto.trialDaysRemaining,
                        driverSeatLimit = seatLimit,
                        selectedSeats = seatLimit.coerceAtLeast(nIncluded),
                        basePrice = base,
                        includedDrivers = nIncluded,
                        extraDriverPrice = extra,
                    )
                }
            }.onFailure { e ->
                _uiState.update {
                    it.copy(
                        busy = false,
                        message = e.message ?: "Falha ao verificar assinatura",
                        isError = true,
                    )
                }
            }
        }
    }

    /**
     * Clamps the selection to the range from includedDrivers to 50. With 2 included, 2 selected
     * and a delta of -1 it stays 2; with 49 selected and a delta of +3 it becomes 50. Any Pix is
     * cleared because its amount belonged to the previous seat count.
     */
    fun adjustSelectedSeats(delta: Int) {
        pollJob?.cancel()
        _uiState.update {
            val min = it.includedDrivers
            val max = 50
            val next = (it.selectedSeats + delta).coerceIn(min, max)
            it.copy(
                message = null,
                isError = false,
                selectedSeats = next,
                pixCopiaCola = null,
                pixPaymentId = null,
                pixAmountLabel = null,
                pixStatus = null,
                isPollingPayment = false,
                copiedFeedback = false,
            )
        }
    }

    /**
     * Only a count above the current driverSeatLimit is sent to the server; an equal or lower
     * count just shows an error and launches nothing.
     */
    fun requestSeatUpgrade(session: StoredSession) {
        sessionRef = session
        val target = _uiState.value.selectedSeats
        if (target <= _uiState.value.driverSeatLimit) {
            _uiState.update {
                it.copy(message = "Aumente a quantidade de motoristas acima do limite atual.", isError = true)
            }
            return
        }
        pollJob?.cancel()
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    busy = true,
                    message = "Gerando Pix das vagas extras…",
                    isError = false,
                    isPollingPayment = false,
                    copiedFeedback = false,
                )
            }
            runCatching {
                billingRepository.changeDriverSeats(session, target)
            }.onSuccess { dto ->
                val pix = dto.pixCopiaCola
                // A returned Pix means the extra seats must be paid first. The amount shown falls
                // back from amount to prorationAmount to 0.0, and the limit stays unchanged until
                // payment is confirmed through polling.
                if (!pix.isNullOrBlank()) {
                    _uiState.update {
                        it.copy(
                            busy = false,
                            message =
                                dto.message.takeIf { m -> !m.isNullOrBlank() }
                                    ?: "Copie o Pix das vagas extras. Ao copiar, o app confirma sozinho.",
                            pixPaymentId = dto.paymentId,
                            pixCopiaCola = pix,
                            pixAmountLabel = formatBrl(dto.amount ?: dto.prorationAmount ?: 0.0),
                        )
                    }
                } else {
                    // Without a Pix the server has already applied the change, so the new limit is
                    // stored at once.
                    _uiState.update {
                        it.copy(
                            busy = false,
                            message = dto.message.takeIf { m -> !m.isNullOrBlank() } ?: "Limite atualizado.",
                            driverSeatLimit = dto.driverSeatLimit,
                        )
                    }
                    // Started as a separate coroutine, so it sets busy again and replaces this
                    // message once the status arrives.
                    checkStatus(session)
                }
            }.onFailure { e ->
                _uiState.update {
                    it.copy(busy = false, message = pixErrorMessage(e), isError = true)
                }
            }
        }
    }

    /**
     * Any earlier charge's polling stops first; the code to copy falls back to qrCode when
     * pixCopiaCola is null.
     */
    fun generatePixCharge(session: StoredSession) {
        sessionRef = session
        pollJob?.cancel()
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    busy = true,
                    message = "Gerando cobrança Pix…",
                    isError = false,
                    isPollingPayment = false,
                    copiedFeedback = false,
                )
            }
            runCatching {
                billingRepository.createPixCharge(session)
            }.onSuccess { dto ->
                _uiState.update {
                    it.copy(
                        busy = false,
                        message =
                            "Copie o Pix e pague no app do banco. Ao copiar, o app verifica o pagamento automaticamente.",
                        pixPaymentId = dto.id,
                        pixCopiaCola = dto.pixCopiaCola ?: dto.qrCode,
                        pixAmountLabel = formatBrl(dto.amount),
                        pixStatus = dto.status,
                    )
                }
            }.onFailure { e ->
                _uiState.update {
                    it.copy(busy = false, message = pixErrorMessage(e), isError = true)
                }
            }
        }
    }

    /**
     * Prefers the text in a JSON "error" field of the HTTP error body. For a body such as
     * {"error":"Limite atingido"} it returns Limite atingido, and the capture ends at the next
     * double quote. A body that cannot be read counts as empty, and the message then depends on
     * the status code.
     */
    private fun pixErrorMessage(e: Throwable): String {
        if (e is HttpException) {
            val raw =
                runCatching {
                    e.response()?.errorBody()?.string().orEmpty()
                }.getOrDefault("")
            val fromJson =
                Regex("\"error\"\\s*:\\s*\"([^\"]+)\"").find(raw)?.groupValues?.getOrNull(1)
            if (!fromJson.isNullOrBlank()) return fromJson
            return when (e.code()) {
                401 -> "Sessão expirada. Saia e entre de novo."
                403 ->
                    "Sem permissão para gerar Pix (só a gerência). Saia e entre de novo com o login da gerência."
                429 -> "Muitas tentativas. Aguarde um minuto."
                else -> "Não foi possível gerar o Pix (HTTP ${e.code()})."
            }
        }
        return e.message ?: "Falha ao gerar Pix"
    }

    /** Chamado quando o copia-e-cola do Pix é copiado; inicia o acompanhamento do pagamento. */
    fun onPixCopied(session: StoredSession) {
        sessionRef = session
        // Does nothing unless a charge id and a non-blank code are both present, so polling never
        // starts without a charge to check.
        val paymentId = _uiState.value.pixPaymentId ?: return
        val pix = _uiState.value.pixCopiaCola
        if (pix.isNullOrBlank()) return
        _uiState.update {
            it.copy(
                message = "Pix copiado. Aguardando confirmação do banco…",
                isError = false,
                isPollingPayment = true,
                copiedFeedback = true,
            )
        }
        startPolling(session, paymentId)
    }

    /**
     * Checks the charge at most 60 times, first after 2 s and then every 3 s, which is about 2 +
     * 59 × 3 = 179 s of waiting plus the request time. A failed refresh uses up one attempt
     * without stopping the loop.
     */
    private fun startPolling(session: StoredSession, paymentId: String) {
        pollJob?.cancel()
        pollJob = viewModelScope.launch {
            repeat(60) { attempt ->
                if (!isActive) return@launch
                delay(if (attempt == 0) 2_000L else 3_000L)
                val dto = runCatching {
                    billingRepository.refreshPixCharge(session, paymentId)
                }.getOrNull() ?: return@repeat
                _uiState.update {
                    it.copy(
                        pixStatus = dto.status,
                        pixAmountLabel = formatBrl(dto.amount),
                    )
                }
                // PAID ends polling and reloads the status, which clears busy and makes the
                // subscription state reflect the payment.
                if (dto.status.equals("PAID", ignoreCase = true)) {
                    _uiState.update {
                        it.copy(
                            message = "Pagamento confirmado! Liberando o app…",
                            isError = false,
                            isPollingPayment = false,
                        )
                    }
                    checkStatus(session)
                    return@launch
                }
                // EXPIRED and CANCELLED are final, and the message uses the status in lowercase,
                // so EXPIRED becomes expired.
                if (dto.status.equals("EXPIRED", ignoreCase = true) ||
                    dto.status.equals("CANCELLED", ignoreCase = true)
                ) {
                    val st = dto.status.lowercase()
                    _uiState.update {
                        it.copy(
                            message = "Cobrança $st. Gere um novo Pix.",
                            isError = true,
                            isPollingPayment = false,
                        )
                    }
                    return@launch
                }
            }
            // Reached only after all 60 attempts pass without a final status. The isActive check
            // keeps a cancelled job from overwriting the newer state with this timeout text.
            if (isActive) {
                _uiState.update {
                    it.copy(
                        message =
                            "Ainda não confirmamos o pagamento. Se já pagou, aguarde ou toque em gerar Pix de novo.",
                        isPollingPayment = false,
                    )
                }
            }
        }
    }

    /**
     * portalUrlToOpen stays set until consumePortalUrl clears it, so the URL can be handled as a
     * one-time event and not reopened on every new state.
     */
    fun openPixPortal(session: StoredSession) {
        viewModelScope.launch {
            _uiState.update { it.copy(busy = true, message = "Abrindo portal Pix…", isError = false) }
            runCatching {
                billingRepository.createPortalUrl(session)
            }.onSuccess { url ->
                _uiState.update {
                    it.copy(busy = false, message = "Portal aberto no navegador.", portalUrlToOpen = url)
                }
            }.onFailure { e ->
                _uiState.update {
                    it.copy(busy = false, message = e.message ?: "Falha ao abrir portal", isError = true)
                }
            }
        }
    }

    fun consumePortalUrl() {
        _uiState.update { it.copy(portalUrlToOpen = null) }
    }

    /**
     * Each failure branch clears busy and stops. A successful launch only means the Play payment
     * sheet opened; the purchase is checked separately through verifyLatestPurchase.
     */
    fun subscribe(activity: Activity, session: StoredSession) {
        viewModelScope.launch {
            _uiState.update { it.copy(busy = true, message = "Conectando Google Play…", isError = false) }
            val connectResult = billingManager.connect()
            if (connectResult.responseCode != BillingClient.BillingResponseCode.OK) {
                _uiState.update {
                    it.copy(
                        busy = false,
                        message = "Google Play indisponível (${connectResult.responseCode})",
                        isError = true,
                    )
                }
                return@launch
            }
            val details = billingManager.querySubscriptionDetails()
            if (details == null) {
                _uiState.update {
                    it.copy(
                        busy = false,
                        message = "Produto de assinatura não encontrado no Play Console.",
                        isError = true,
                    )
                }
                return@launch
            }
            val launch = billingManager.launchSubscription(activity, details)
            if (launch.responseCode != BillingClient.BillingResponseCode.OK) {
                _uiState.update {
                    it.copy(busy = false, message = "Não foi possível abrir pagamento.", isError = true)
                }
            } else {
                _uiState.update {
                    it.copy(busy = false, message = "Conclua o pagamento na Google Play.")
                }
            }
        }
    }

    /**
     * Takes the first active purchase whose products include the subscription id. It acknowledges
     * the purchase with an empty callback and does not wait for that result before sending the
     * token to the server.
     */
    fun verifyLatestPurchase(session: StoredSession) {
        viewModelScope.launch {
            _uiState.update { it.copy(busy = true, message = "Verificando compra…", isError = false) }
            val connectResult = billingManager.connect()
            if (connectResult.responseCode != BillingClient.BillingResponseCode.OK) {
                _uiState.update {
                    it.copy(busy = false, message = "Google Play indisponível", isError = true)
                }
                return@launch
            }
            val purchases = billingManager.queryActivePurchases()
            val purchase = purchases.firstOrNull { p ->
                p.products.contains(billingManager.subscriptionProductId)
            }
            if (purchase == null) {
                _uiState.update {
                    it.copy(busy = false, message = "Nenhuma assinatura ativa encontrada.", isError = true)
                }
                return@launch
            }
            billingManager.acknowledge(purchase) {}
            runCatching {
                billingRepository.verifyPurchase(session, purchase.purchaseToken, billingManager.subscriptionProductId)
            }.onSuccess { msg ->
                checkStatus(session)
                _uiState.update { it.copy(message = msg) }
            }.onFailure { e ->
                _uiState.update {
                    it.copy(busy = false, message = e.message ?: "Falha na verificação", isError = true)
                }
            }
        }
    }

    /**
     * Ignores modelClass and always builds a BillingViewModel from the two given dependencies,
     * which is why the cast must be unchecked.
     */
    class Factory(
        private val billingRepository: BillingRepository,
        private val billingManager: PlayBillingManager,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            BillingViewModel(billingRepository, billingManager) as T
    }

    /**
     * Stops any payment polling still running when the screen's ViewModel is discarded.
     */
    override fun onCleared() {
        pollJob?.cancel()
        super.onCleared()
    }

    /**
     * Uses the pt-BR decimal comma with no grouping, so 98.99 becomes R$ 98,99 and 1234.5 becomes
     * R$ 1234,50.
     */
    private fun formatBrl(value: Double): String =
        String.format(Locale("pt", "BR"), "R$ %.2f", value)
}
