/*
 * Holds a serializable request body for a trial signup, pairing login credentials with optional
 * profile, device and cnpj details.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * Only login and password are required; every other field defaults to null, so callers can leave
 * it out.
 */
@Serializable
data class BillingTrialSignupRequestDto(
    val login: String,
    val password: String,
    val displayName: String? = null,
    val agencyName: String? = null,
    val email: String? = null,
    val deviceId: String? = null,
    val deviceName: String? = null,
    val deviceAndroidId: String? = null,
    val cnpj: String? = null
)
