package br.com.obnomex.logistica.data.prefs

/** Estado de sessão persistido localmente. */
data class StoredSession(
    val apiBaseUrl: String,
    val accessToken: String,
    val userId: String,
    val login: String,
    val displayName: String,
    val role: String,
    val agencyId: String,
    val agencyName: String,
    val agencyNumber: String = "",
    val deviceId: String,
    /** Modo da sessão; "LOCAL" marca uma sessão em modo local. */
    val operatingMode: String = "LOCAL",
) {
    val bearer: String get() = "Bearer $accessToken"
    /**
     * Role match ignores case.
     */
    val isGerencia: Boolean get() = role.equals("GERENCIA", ignoreCase = true)
    /**
     * Either marker suffices; since operatingMode defaults to LOCAL, a session built without it is local.
     */
    val isLocalMode: Boolean get() = operatingMode == "LOCAL" || accessToken == "LOCAL"
}
