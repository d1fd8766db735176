package br.com.obnomex.logistica.ui.billing

import br.com.obnomex.logistica.billing.CommercialAccessGate
import br.com.obnomex.logistica.data.remote.BillingStatusResponseDto

/** Estado da tela de assinatura: status, seats, PIX, portal. */
data class SubscriptionUiState(
    val busy: Boolean = false,
    val message: String? = null,
    val isError: Boolean = false,
    val active: Boolean = false,
    val status: String = "",
    val serverRequired: Boolean = false,
    /** Texto R$/mês. */
    val monthlyAmountLabel: String? = null,
    /** Dias restantes de trial (null se desconhecido). */
    val trialDaysRemaining: Int? = null,
    /** Capacidade de motoristas atual. */
    val driverSeatLimit: Int = 2,
    /** Valor do slider. */
    val selectedSeats: Int = 2,
    /** Valores de fallback para o slider. */
    val basePrice: Double = 98.99,
    val includedDrivers: Int = 2,
    val extraDriverPrice: Double = 10.0,
    val pixPaymentId: String? = null,
    val pixCopiaCola: String? = null,
    val pixAmountLabel: String? = null,
    val pixStatus: String? = null,
    val isPollingPayment: Boolean = false,
    val copiedFeedback: Boolean = false,
    val portalUrlToOpen: String? = null,
) {
    /**
     * Seats up to includedDrivers cost nothing extra; the floor at zero keeps a slider below the
     * included count from producing a negative number. With 2 included and 5 selected, this gives
     * 3.
     */
    val extraSeats: Int get() = (selectedSeats - includedDrivers).coerceAtLeast(0)
    /**
     * Uses the fallback prices in this state. With 98.99 base, 3 extra seats at 10.0 each: 98.99 +
     * 30.0 = 128.99.
     */
    val projectedMonthly: Double get() = basePrice + extraSeats * extraDriverPrice
    /** The extra seats' share of projectedMonthly: 3 extra seats at 10.0 each give 30.0. */
    val extraDriversCost: Double get() = extraSeats * extraDriverPrice
    /**
     * Charges only seats above the current driverSeatLimit, so reducing seats never yields a
     * credit. With a limit of 2 and 5 selected, this is 3 × 10.0 = 30.0.
     */
    val seatUpgradeCost: Double
        get() = (selectedSeats - driverSeatLimit).coerceAtLeast(0) * extraDriverPrice

    /**
     * Rebuilds a DTO from the three stored fields, so the access rule stays in
     * CommercialAccessGate and the screen never applies it on its own.
     */
    val hasCommercialAccess: Boolean
        get() = CommercialAccessGate.hasAccess(
            BillingStatusResponseDto(required = serverRequired, active = active, status = status),
        )

    /**
     * Gate pra permitir entrar no app principal.
     */
    val canEnterHome: Boolean get() = hasCommercialAccess
}
