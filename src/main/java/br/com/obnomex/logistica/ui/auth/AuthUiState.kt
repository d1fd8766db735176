/*
 * Holds every value the auth screens show or edit as one immutable snapshot: typed fields, the
 * current AuthScreenMode, saved profiles, and message, error and busy flags.
 */
package br.com.obnomex.logistica.ui.auth

import br.com.obnomex.logistica.data.prefs.SavedLoginProfile

/**
 * needsBootstrap is the only nullable flag and starts null; defaults open LOGIN at
 * createAgencyStep 1 with agency editing on.
 */
data class AuthUiState(
    val agencyNumber: String = "",
    val agencyEditing: Boolean = true,
    val login: String = "",
    val password: String = "",
    val confirmPassword: String = "",
    val displayName: String = "",
    val agencyName: String = "Agência Principal",
    val email: String = "",
    val recoveryCode: String = "",
    val newPassword: String = "",
    val screen: AuthScreenMode = AuthScreenMode.LOGIN,
    val createAgencyStep: Int = 1,
    val termsAccepted: Boolean = false,
    val savedProfiles: List<SavedLoginProfile> = emptyList(),
    val selectedProfileUserId: String? = null,
    val biometricAvailable: Boolean = false,
    val needsBootstrap: Boolean? = null,
    val message: String = "",
    val isError: Boolean = false,
    val isBusy: Boolean = false,
    val loggedIn: Boolean = false,
    val showManualLogin: Boolean = false,
)
