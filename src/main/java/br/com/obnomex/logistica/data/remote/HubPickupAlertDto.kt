/*
 * Serializable alert model in which every property has a default, so JSON with absent keys still
 * decodes.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * A payload lacking pushError decodes it as null, and one lacking active decodes it as false.
 */
@Serializable
data class HubPickupAlertDto(
    val alertId: String = "",
    val packageCount: Int = 0,
    val createdAtUtc: String? = null,
    val active: Boolean = false,
    val pushSent: Int = 0,
    val fcmConfigured: Boolean = false,
    val motoristaTokens: Int = 0,
    val agencyTokens: Int = 0,
    val pushError: String? = null,
)
