/*
 * Holds a kotlinx-serializable request body that pairs a purchase token with login credentials and
 * optional profile and device details.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * Only purchaseToken, login and password must be given; every other field defaults to null.
 */
@Serializable
data class BillingSignupRequestDto(
    val purchaseToken: String,
    val login: String,
    val password: String,
    val productId: String? = null,
    val displayName: String? = null,
    val agencyName: String? = null,
    val email: String? = null,
    val deviceId: String? = null,
    val deviceName: String? = null,
)
