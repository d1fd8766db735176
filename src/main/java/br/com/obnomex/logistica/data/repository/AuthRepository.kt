/*
 * Handles sign-in, sign-up, account recovery and driver management, routing each call either to
 * local DAOs on the device or to a remote API. Local sessions are checked against LocalUserDao,
 * stored through prefs.saveLogin with fixed local placeholders, and returned by sessionFrom.
 * Server calls build a fresh client from ApiClientFactory, and persistServerSession both stores
 * and returns the resulting session. Driver and profile operations branch on session.isLocalMode,
 * and server-side changes are mirrored into the local user table when a matching row exists. The
 * prefs object holds the shared state: the current session, the device id and the saved profiles.
 */
package br.com.obnomex.logistica.data.repository

import android.os.Build
import br.com.obnomex.logistica.data.local.dao.LedgerDao
import br.com.obnomex.logistica.data.local.dao.LocalUserDao
import br.com.obnomex.logistica.data.local.dao.PnrCaseDao
import br.com.obnomex.logistica.data.local.entity.LocalUserEntity
import br.com.obnomex.logistica.data.prefs.SavedLoginProfile
import br.com.obnomex.logistica.data.prefs.SessionPrefs
import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.data.remote.ApiClientFactory
import br.com.obnomex.logistica.data.remote.BillingSignupRequestDto
import br.com.obnomex.logistica.data.remote.BillingTrialSignupRequestDto
import br.com.obnomex.logistica.data.remote.BootstrapRequestDto
import br.com.obnomex.logistica.data.remote.CreateDriverRequestDto
import br.com.obnomex.logistica.data.remote.DriverDto
import br.com.obnomex.logistica.data.remote.ForgotPasswordRequestDto
import br.com.obnomex.logistica.data.remote.LoginRequestDto
import br.com.obnomex.logistica.data.remote.LoginResponseDto
import br.com.obnomex.logistica.data.remote.RecoverAgencyRequestDto
import br.com.obnomex.logistica.data.remote.ResetPasswordRequestDto
import br.com.obnomex.logistica.data.remote.UpdateEmailRequestDto
import br.com.obnomex.logistica.data.remote.UpdatePixKeyRequestDto
import br.com.obnomex.logistica.domain.auth.OperatingMode
import br.com.obnomex.logistica.domain.auth.PasswordHasher
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withTimeoutOrNull

/**
 * ledgerDao and pnrCaseDao default to null, and they are used only by purgeDriver, which skips
 * their deletes when they are absent.
 */
class AuthRepository(
    private val prefs: SessionPrefs,
    private val localUserDao: LocalUserDao,
    private val ledgerDao: LedgerDao? = null,
    private val pnrCaseDao: PnrCaseDao? = null
) {

    val sessionFlow: Flow<StoredSession?> = prefs.sessionFlow

    suspend fun getOperatingMode() = prefs.getOperatingMode()

    suspend fun setOperatingMode(mode: OperatingMode) {
        prefs.setOperatingMode(mode)
    }

    /**
     * True when countGerencia returns zero; bootstrapLocal checks the same count and throws once
     * any such user exists.
     */
    suspend fun needsLocalBootstrap(): Boolean =
        localUserDao.countGerencia() == 0

    fun fixedApiBaseUrl(): String = prefs.fixedApiBaseUrl()

    suspend fun getLastAgencyNumber(): String = prefs.getLastAgencyNumber()
    suspend fun profilesForAgency(agencyNumber: String) = prefs.profilesForAgency(agencyNumber)
    suspend fun listAllSavedProfiles() = prefs.listSavedProfiles()

    /** Sem conta local padrão: nada é semeado. */
    suspend fun ensureLocalAdminSeeded() {
        // Intencionalmente vazio.
    }

    /**
     * The login is trimmed and lowercased, matching how bootstrapLocal and createDriverLocal store
     * it, so "  Ana " finds the row saved as "ana". An unknown login, an inactive user and a wrong
     * password all raise IllegalArgumentException with the same message.
     */
    suspend fun loginLocal(login: String, password: String): StoredSession {
        ensureLocalAdminSeeded()
        val user = localUserDao.findByLogin(login.trim().lowercase())
            ?: throw IllegalArgumentException("Login ou senha inválidos.")
        require(user.active && PasswordHasher.verify(password, user.passwordHash)) {
            "Login ou senha inválidos."
        }
        // The device id is reused across logins rather than generated on each call.
        val deviceId = prefs.getOrCreateDeviceId()
        // The values saved here are the same placeholders sessionFrom puts in the returned
        // session, so the stored session and the returned one agree.
        prefs.saveLogin(
            apiBaseUrl = "local://device",
            accessToken = "LOCAL",
            userId = user.id,
            login = user.login,
            displayName = user.displayName,
            role = user.role,
            agencyId = user.agencyId,
            agencyName = "Agência Local",
            agencyNumber = "000000",
            deviceId = deviceId,
            mode = OperatingMode.LOCAL
        )
        return sessionFrom(user, deviceId)
    }

    /**
     * check throws IllegalStateException when a GERENCIA user already exists. The new id is a
     * random UUID with its hyphens removed, which leaves 32 hex characters.
     */
    suspend fun bootstrapLocal(login: String, password: String, displayName: String, agencyName: String): StoredSession {
        check(localUserDao.countGerencia() == 0) { "Gerência local já existe. Use o login." }
        val agencyId = "agency-local"
        val user = LocalUserEntity(
            id = UUID.randomUUID().toString().replace("-", ""),
            login = login.trim().lowercase(),
            displayName = displayName.trim().ifBlank { "Gerência" },
            role = "GERENCIA",
            passwordHash = PasswordHasher.hash(password),
            agencyId = agencyId,
            active = true,
            createdAtEpochMs = System.currentTimeMillis()
        )
        localUserDao.insert(user)
        val deviceId = prefs.getOrCreateDeviceId()
        // The agency name is saved from the input, trimmed, and falls back to the default when it
        // is blank.
        prefs.saveLogin(
            apiBaseUrl = "local://device",
            accessToken = "LOCAL",
            userId = user.id,
            login = user.login,
            displayName = user.displayName,
            role = user.role,
            agencyId = agencyId,
            agencyName = agencyName.trim().ifBlank { "Agência Local" },
            agencyNumber = "000000",
            deviceId = deviceId,
            mode = OperatingMode.LOCAL
        )
        return sessionFrom(user, deviceId)
    }

    /**
     * require without a message throws IllegalArgumentException with the default text for
     * non-managers. Only drivers of the session's agency are listed, and the fifth DriverDto
     * argument is always null.
     */
    suspend fun listDriversLocal(session: StoredSession): List<DriverDto> {
        require(session.isGerencia)
        return localUserDao.listDrivers(session.agencyId).map {
            DriverDto(it.id, it.login, it.displayName, it.active, null, it.pixKey)
        }
    }

    suspend fun createDriverLocal(
        session: StoredSession,
        loginInput: String,
        password: String,
        displayName: String,
        pixKey: String = "",
        email: String = ""
    ): DriverDto {
        // The login is normalized before the duplicate check. findByLogin takes only the login, so
        // a login used in any agency counts as taken, and check throws IllegalStateException in
        // that case.
        require(session.isGerencia) { "Somente gerência cadastra entregadores." }
        val login = loginInput.trim().lowercase()
        check(localUserDao.findByLogin(login) == null) { "Já existe usuário com este login." }
        val user = LocalUserEntity(
            id = UUID.randomUUID().toString().replace("-", ""),
            login = login,
            displayName = displayName.trim().ifBlank { login },
            role = "MOTORISTA",
            passwordHash = PasswordHasher.hash(password),
            agencyId = session.agencyId,
            active = true,
            createdAtEpochMs = System.currentTimeMillis(),
            pixKey = pixKey.trim(),
            email = email.trim().lowercase()
        )
        localUserDao.insert(user)
        // The DTO is built from the entity that was just inserted, so it echoes the normalized
        // login, pixKey and email.
        return DriverDto(user.id, user.login, user.displayName, user.active, null, user.pixKey, user.email)
    }

    /**
     * A new API client is created on every call, using the fixed base URL unless the caller passes
     * another one.
     */
    suspend fun checkNeedsBootstrap(apiBaseUrl: String = prefs.fixedApiBaseUrl()): Boolean {
        val api = ApiClientFactory.create(apiBaseUrl)
        return api.authStatus().needsBootstrap
    }

    /**
     * Unlike bootstrapLocal, the login is trimmed but not lowercased, and a blank email is sent as
     * null. The device id comes from prefs and the device name from Build.MODEL.
     */
    suspend fun bootstrap(
        login: String,
        password: String,
        displayName: String,
        agencyName: String,
        email: String = ""
    ): StoredSession {
        val url = prefs.fixedApiBaseUrl()
        val deviceId = prefs.getOrCreateDeviceId()
        val api = ApiClientFactory.create(url)
        val response = api.bootstrap(
            BootstrapRequestDto(
                login = login.trim(),
                password = password,
                displayName = displayName.trim().ifBlank { "Gerência" },
                agencyName = agencyName.trim().ifBlank { "Agência Principal" },
                email = email.trim().ifBlank { null },
                deviceId = deviceId,
                deviceName = Build.MODEL
            )
        )
        return persistServerSession(response)
    }

    /**
     * productId follows email and has a default value, so callers that name their arguments can
     * leave it out. The purchaseToken is sent untrimmed.
     */
    suspend fun signupWithPurchase(
        purchaseToken: String,
        login: String,
        password: String,
        displayName: String,
        agencyName: String,
        email: String = ""
    , productId: String = "logistica_mensal_9899"): StoredSession {
        val url = prefs.fixedApiBaseUrl()
        val deviceId = prefs.getOrCreateDeviceId()
        val api = ApiClientFactory.create(url)
        val response = api.billingSignup(
            BillingSignupRequestDto(
                purchaseToken = purchaseToken,
                login = login.trim(),
                password = password,
                productId = productId,
                displayName = displayName.trim().ifBlank { "Gerência" },
                agencyName = agencyName.trim().ifBlank { "Agência Principal" },
                email = email.trim().ifBlank { null },
                deviceId = deviceId,
                deviceName = Build.MODEL
            )
        )
        return persistServerSession(response)
    }

    /** Cria a agência pelo cadastro de teste. */
    suspend fun signupCreateAgency(
        login: String,
        password: String,
        displayName: String,
        agencyName: String,
        email: String = "",
        deviceAndroidId: String? = null
    ): StoredSession {
        // Builds the same fields as bootstrap and also passes deviceAndroidId exactly as given,
        // null included, to the trial signup endpoint.
        val url = prefs.fixedApiBaseUrl()
        val deviceId = prefs.getOrCreateDeviceId()
        val api = ApiClientFactory.create(url)
        val response = api.billingSignupTrial(
            BillingTrialSignupRequestDto(
                login = login.trim(),
                password = password,
                displayName = displayName.trim().ifBlank { "Gerência" },
                agencyName = agencyName.trim().ifBlank { "Agência Principal" },
                email = email.trim().ifBlank { null },
                deviceId = deviceId,
                deviceName = Build.MODEL,
                deviceAndroidId = deviceAndroidId
            )
        )
        return persistServerSession(response)
    }

    /** Usuário já autenticado antes: entra por biometria sem nova senha. */
    suspend fun loginWithBiometric(profile: SavedLoginProfile): StoredSession {
        // When no offline session is restored, no renewal is tried and the error() call below
        // throws IllegalStateException.
        val restored = prefs.restoreOfflineSessionForProfile(profile)
        // Tenta renovar o token com tempo limitado. Se falhar, segue com a sessão offline.
        val refreshedToken = restored?.let { renewAccessToken(it) }
        // A null renewal result keeps the token from the restored session, so login still works
        // offline.
        val session = restored?.copy(accessToken = refreshedToken ?: restored.accessToken)
        val resolved = session
            ?: error("Sessão não encontrada neste aparelho. Entre com a senha uma vez.")
        // The session is always saved in SERVER mode, whatever mode the restored session carried;
        // the trailing true is passed positionally.
        prefs.saveLogin(
            apiBaseUrl = resolved.apiBaseUrl,
            accessToken = resolved.accessToken,
            userId = resolved.userId,
            login = resolved.login,
            displayName = resolved.displayName,
            role = resolved.role,
            agencyId = resolved.agencyId,
            agencyName = resolved.agencyName,
            agencyNumber = resolved.agencyNumber,
            deviceId = resolved.deviceId,
            mode = OperatingMode.SERVER,
            true
        )
        // Biometric login is flagged as enabled for this profile's user and agency number only
        // after the session has been saved.
        prefs.markBiometricEnabled(profile.userId, profile.agencyNumber, true)
        return resolved
    }

    /**
     * Renova o accessToken com a mesma conta, sem pedir senha. Retorna o novo token ou null se não
     * conseguir; nesse caso o acesso segue com a sessão offline já existente.
     */
    private suspend fun renewAccessToken(session: StoredSession): String? {
        // Limite rígido de espera, para a biometria não parecer travada.
        val result = withTimeoutOrNull(BIOMETRIC_RENEW_TIMEOUT_MS) {
            // runCatching turns any failure of the refresh call into null, and the timeout also
            // yields null. For example, a server that takes 8 s to answer is cut off at 6 000 ms,
            // and the old token is kept.
            runCatching {
                ApiClientFactory.create(session.apiBaseUrl).refreshToken(session.bearer).accessToken
            }.getOrNull()
        }
        // A blank token counts as a failed renewal, so an empty string from the server never
        // replaces the existing token.
        return result?.takeIf { it.isNotBlank() }
    }

    /**
     * Only digits of the agency number are sent, so "12.345-6" becomes "123456". The login is
     * trimmed but keeps its case.
     */
    suspend fun login(agencyNumber: String, login: String, password: String): StoredSession {
        val url = prefs.fixedApiBaseUrl()
        val deviceId = prefs.getOrCreateDeviceId()
        val api = ApiClientFactory.create(url)
        val response = api.login(
            LoginRequestDto(
                agencyNumber = agencyNumber.filter { it.isDigit() },
                login = login.trim(),
                password = password,
                deviceId = deviceId,
                deviceName = Build.MODEL
            )
        )
        return persistServerSession(response)
    }

    /**
     * The base URL comes from prefs, not from the response. The saved values and the returned
     * StoredSession are built from the same response fields, so a field added to one should also
     * be added to the other.
     */
    private suspend fun persistServerSession(response: LoginResponseDto): StoredSession {
        val url = prefs.fixedApiBaseUrl()
        prefs.saveLogin(
            apiBaseUrl = url,
            accessToken = response.accessToken,
            userId = response.userId,
            login = response.login,
            displayName = response.displayName,
            role = response.role,
            agencyId = response.agencyId,
            agencyName = response.agencyName,
            agencyNumber = response.agencyNumber,
            deviceId = response.deviceId,
            mode = OperatingMode.SERVER
        )
        return StoredSession(
            apiBaseUrl = url,
            accessToken = response.accessToken,
            userId = response.userId,
            login = response.login,
            displayName = response.displayName,
            role = response.role,
            agencyId = response.agencyId,
            agencyName = response.agencyName,
            agencyNumber = response.agencyNumber,
            deviceId = response.deviceId,
            operatingMode = "SERVER"
        )
    }

    /**
     * Only clears the session through prefs; the local user table and saved data are left
     * untouched.
     */
    suspend fun logout() {
        prefs.clearSessionKeepDevice()
    }

    /**
     * The server branch returns the API list as it is and does not update the local cache.
     */
    suspend fun listDrivers(session: StoredSession): List<DriverDto> {
        if (session.isLocalMode) return listDriversLocal(session)
        val api = ApiClientFactory.create(session.apiBaseUrl)
        return api.listDrivers(session.bearer)
    }

    suspend fun createDriver(
        session: StoredSession,
        login: String,
        password: String,
        displayName: String,
        pixKey: String = "",
        email: String = ""
    ): DriverDto {
        // The local branch is taken before the manager check below, and createDriverLocal performs
        // that check itself.
        if (session.isLocalMode) {
            return createDriverLocal(session, login, password, displayName, pixKey, email)
        }
        require(session.isGerencia) { "Somente gerência cadastra entregadores." }
        val api = ApiClientFactory.create(session.apiBaseUrl)
        val driver = api.createDriver(
            session.bearer,
            CreateDriverRequestDto(
                login = login.trim(),
                password = password,
                displayName = displayName.trim().ifBlank { null },
                pixKey = pixKey.trim().ifBlank { null },
                email = email.trim().ifBlank { null }
            )
        )
        // Espelha o motorista criado no cache local.
        localUserDao.upsert(
            LocalUserEntity(
                id = driver.id,
                login = driver.login,
                displayName = driver.displayName,
                role = "MOTORISTA",
                passwordHash = "",
                agencyId = session.agencyId,
                active = driver.active,
                createdAtEpochMs = System.currentTimeMillis(),
                pixKey = driver.pixKey,
                email = driver.email
            )
        )
        // The mirrored row stores an empty password hash, and its creation time comes from the
        // device clock, not from the server.
        return driver
    }

    suspend fun forgotPassword(email: String, agencyNumber: String?, login: String?): String {
        // The optional fields become null when blank, so the request leaves them out. Only
        // login is lowercased.
        val resp = ApiClientFactory.create(prefs.fixedApiBaseUrl()).forgotPassword(
            ForgotPasswordRequestDto(
                email = email.trim(),
                agencyNumber = agencyNumber?.trim()?.ifBlank { null },
                login = login?.trim()?.lowercase()?.ifBlank { null }
            )
        )
        // The fallback text is returned only when the server's message is blank.
        return resp.message.ifBlank { "Se existir conta, enviamos um e-mail." }
    }

    /**
     * The email and the code are trimmed, but the new password is sent exactly as typed.
     */
    suspend fun resetPassword(email: String, code: String, newPassword: String): String {
        val resp = ApiClientFactory.create(prefs.fixedApiBaseUrl()).resetPassword(
            ResetPasswordRequestDto(
                email = email.trim(),
                code = code.trim(),
                newPassword = newPassword
            )
        )
        // The fallback text is returned only when the server's message is blank.
        return resp.message.ifBlank { "Senha atualizada." }
    }

    suspend fun recoverAgency(email: String): String {
        val resp = ApiClientFactory.create(prefs.fixedApiBaseUrl()).recoverAgency(
            RecoverAgencyRequestDto(email = email.trim())
        )
        // The same fallback message as forgotPassword, used when the server message is blank.
        return resp.message.ifBlank { "Se existir conta, enviamos um e-mail." }
    }

    /**
     * E-mail do usuário logado e e-mail do dono da agência. No modo local, os dois são o
     * próprio e-mail do usuário.
     */
    suspend fun getMyEmail(session: StoredSession): Pair<String, String> {
        // In local mode both elements of the pair hold the same value, and both are empty strings
        // when the user row or its email is missing.
        if (session.isLocalMode) {
            val user = localUserDao.findById(session.userId)
            val own = user?.email ?: ""
            return own to own
        }
        val api = ApiClientFactory.create(session.apiBaseUrl)
        val resp = api.getMyEmail(session.bearer)
        return resp.email to resp.ownerEmail
    }

    suspend fun updateMyEmail(session: StoredSession, email: String): String {
        // Trimming happens before the blank check, so "  " is rejected with
        // IllegalArgumentException.
        val normalized = email.trim().lowercase()
        require(normalized.isNotBlank()) { "Informe o e-mail." }
        if (session.isLocalMode) {
            // A missing local user raises IllegalStateException through error().
            val user = localUserDao.findById(session.userId) ?: error("Usuário local não encontrado.")
            localUserDao.upsert(user.copy(email = normalized))
            return normalized
        }
        val api = ApiClientFactory.create(session.apiBaseUrl)
        val resp = api.updateMyEmail(session.bearer, UpdateEmailRequestDto(normalized))
        // Espelha a alteração também no cache local.
        val user = localUserDao.findById(session.userId)
        // The cache stores the email the server returns, which may differ from the normalized
        // input. When no local row exists, the update is skipped and no row is created.
        if (user != null) localUserDao.upsert(user.copy(email = resp.email))
        return resp.email
    }

    /** Chave PIX cadastrada pelo usuário logado. */
    suspend fun getMyPixKey(session: StoredSession): String {
        if (session.isLocalMode) {
            val user = localUserDao.findById(session.userId)
            // Returns an empty string when the row or its pixKey is missing.
            return user?.pixKey ?: ""
        }
        val api = ApiClientFactory.create(session.apiBaseUrl)
        return api.getMyPixKey(session.bearer).pixKey
    }

    suspend fun updateMyPixKey(session: StoredSession, pixKey: String): String {
        val normalized = pixKey.trim()
        require(normalized.isNotBlank()) { "Informe a chave PIX." }
        // The length limit applies after trimming, so 121 characters fail and 120 pass. The same
        // limit applies in both modes, before any call is made.
        require(normalized.length <= 120) { "Chave PIX muito longa." }
        if (session.isLocalMode) {
            val user = localUserDao.findById(session.userId) ?: error("Usuário local não encontrado.")
            localUserDao.upsert(user.copy(pixKey = normalized))
            return normalized
        }
        val api = ApiClientFactory.create(session.apiBaseUrl)
        val resp = api.updateMyPixKey(session.bearer, UpdatePixKeyRequestDto(normalized))
        val user = localUserDao.findById(session.userId)
        // The server's returned key is mirrored only into an existing local row.
        if (user != null) localUserDao.upsert(user.copy(pixKey = resp.pixKey))
        return resp.pixKey
    }


    /** Desativa um motorista da agência. Somente gerência. */
    suspend fun deactivateDriver(session: StoredSession, driverId: String): DriverDto {
        // Unlike createDriver, the manager check runs before the mode branch, so it applies in
        // both modes.
        require(session.isGerencia) { "Somente gerência pode desativar entregadores." }
        if (session.isLocalMode) {
            // The row is read back after deactivation, so the returned active flag reflects what
            // the DAO stored. A driver that is not found throws only after deactivate has already
            // run.
            localUserDao.deactivate(driverId)
            val user = localUserDao.findById(driverId)
                ?: throw IllegalArgumentException("Entregador não encontrado.")
            return DriverDto(user.id, user.login, user.displayName, user.active, null, user.pixKey, user.email)
        }
        val api = ApiClientFactory.create(session.apiBaseUrl)
        val driver = api.deactivateDriver(session.bearer, driverId)
        // Espelha a alteração no cache local.
        val cached = localUserDao.findById(driverId)
        // The server's DTO is returned, and the cached row is updated only if one exists.
        if (cached != null) localUserDao.upsert(cached.copy(active = false))
        return driver
    }

    /** Reativa um motorista desativado. Somente gerência. */
    suspend fun activateDriver(session: StoredSession, driverId: String): DriverDto {
        require(session.isGerencia) { "Somente gerência pode reativar entregadores." }
        if (session.isLocalMode) {
            // The lookup happens before the upsert, so an unknown id throws before anything is
            // written.
            val user = localUserDao.findById(driverId)
                ?: throw IllegalArgumentException("Entregador não encontrado.")
            localUserDao.upsert(user.copy(active = true))
            // active is passed as true directly because the user copy read above still holds the
            // old value.
            return DriverDto(user.id, user.login, user.displayName, true, null, user.pixKey, user.email)
        }
        val api = ApiClientFactory.create(session.apiBaseUrl)
        val driver = api.activateDriver(session.bearer, driverId)
        val cached = localUserDao.findById(driverId)
        if (cached != null) localUserDao.upsert(cached.copy(active = true))
        return driver
    }

    /**
     * Exclui DEFINITIVAMENTE um motorista e os dados locais ligados a ele (lançamentos e casos PNR).
     * Somente gerência; no modo local, somente depois de desativar o motorista.
     */
    suspend fun purgeDriver(session: StoredSession, driverId: String) {
        // No data is deleted when the manager check fails.
        require(session.isGerencia) { "Somente gerência pode excluir entregadores." }
        if (session.isLocalMode) {
            // Regra: só pode excluir se estiver desativado.
            val user = localUserDao.findById(driverId)
                ?: throw IllegalArgumentException("Entregador não encontrado.")
            // check throws IllegalStateException while the driver is still active, before any
            // local data is deleted.
            check(!user.active) { "Desative o motorista antes de excluir." }
        } else {
            val api = ApiClientFactory.create(session.apiBaseUrl)
            // If the server purge throws, the method exits before the local deletes run.
            api.purgeDriver(session.bearer, driverId)
        }
        // Em qualquer modo: limpa os dados locais ligados ao motorista.
        ledgerDao?.deleteByDriverId(driverId)
        // The optional DAOs are skipped when null, and the user row is removed last.
        pnrCaseDao?.deleteByDriver(driverId)
        localUserDao.deleteById(driverId)
    }

    /**
     * Returns the same placeholders that loginLocal saves through prefs, with the user's id,
     * login, name, role and agency filled in.
     */
    private fun sessionFrom(user: LocalUserEntity, deviceId: String) = StoredSession(
        apiBaseUrl = "local://device",
        accessToken = "LOCAL",
        userId = user.id,
        login = user.login,
        displayName = user.displayName,
        role = user.role,
        agencyId = user.agencyId,
        agencyName = "Agência Local",
        agencyNumber = "000000",
        deviceId = deviceId,
        operatingMode = "LOCAL"
    )

    private companion object {
        // The upper bound, in milliseconds, that renewAccessToken waits for a token refresh.
        const val BIOMETRIC_RENEW_TIMEOUT_MS = 6_000L
    }
}
