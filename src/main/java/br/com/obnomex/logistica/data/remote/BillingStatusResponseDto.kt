package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent keys decode; the plan figures stay null when the server
 * omits them and the screen falls back to its own values. fromOfflineCache is set only by the
 * app, on statuses rebuilt from the offline cache.
 */
@Serializable
data class BillingStatusResponseDto(
    val required: Boolean = false,
    val checkoutEnabled: Boolean = false,
    val active: Boolean = false,
    val status: String = "",
    val productId: String = "",
    val expiresAtUtc: String? = null,
    val message: String = "",
    val trialDaysRemaining: Int? = null,
    val monthlyAmount: Double? = null,
    val driverSeatLimit: Int? = null,
    val includedDrivers: Int? = null,
    val basePrice: Double? = null,
    val extraDriverPrice: Double? = null,
    val fromOfflineCache: Boolean = false,
)
