package br.com.obnomex.logistica.data.prefs

import kotlinx.serialization.Serializable

/** Login salvo no aparelho (lista de perfis por agência, biometria, sessão offline). */
@Serializable
data class SavedLoginProfile(
    val userId: String,
    val login: String,
    val displayName: String = "",
    val role: String = "",
    val agencyId: String = "",
    val agencyName: String = "",
    val agencyNumber: String = "",
    val biometricEnabled: Boolean = false,
    val lastLoginAtEpochMs: Long = 0L,
    val cachedAccessToken: String = "",
    val cachedDeviceId: String = "",
)
