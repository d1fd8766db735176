/*
 * Drives the login screens: choosing the agency, password and fingerprint login, agency sign-up,
 * password reset and agency recovery by e-mail. Every UI event swaps in a new copy of one
 * AuthUiState kept in a MutableStateFlow, and the screen reads it through uiState. Network actions
 * run in viewModelScope coroutines. Each one sets isBusy and a progress message, calls
 * AuthRepository, and then either applies the returned session and sets loggedIn, or turns the
 * failure into a readable message with isError. A successful login or sign-up goes through
 * applySession, which passes the session to PackageRepository and reloads the saved profiles for
 * the agency.
 */
package br.com.obnomex.logistica.ui.auth

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import br.com.obnomex.logistica.data.prefs.SavedLoginProfile
import br.com.obnomex.logistica.data.prefs.SessionPrefs
import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.data.repository.AuthRepository
import br.com.obnomex.logistica.data.repository.PackageRepository
import br.com.obnomex.logistica.util.BiometricAuth
import br.com.obnomex.logistica.util.DeviceIdentity
import br.com.obnomex.logistica.util.NetworkUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * appContext is used only for the online check, the biometric capability check and the Android ID
 * lookup.
 */
class AuthViewModel(
    private val authRepository: AuthRepository,
    private val packageRepository: PackageRepository,
    private val prefs: SessionPrefs,
    private val appContext: Context,
) : ViewModel() {

    /**
     * Every change goes through update, which applies the copy lambda to the latest value.
     * Coroutines that finish in any order therefore each change only the fields they copy.
     */
    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    init {
        // Within this coroutine, ensureDefaultApiUrl finishes before the agency is read and before
        // any repository call in this block runs.
        viewModelScope.launch {
            prefs.ensureDefaultApiUrl()
            val last = prefs.getLastAgencyNumber()
            val bioOk = BiometricAuth.canAuthenticate(appContext)
            // Only the digits are counted; the stored value itself is shown unchanged. For
            // example, a stored "0123" has 4 digits, so the agency field opens locked. An empty
            // value or "12" opens it for editing.
            val hasAgency = last.filter { it.isDigit() }.length >= 4
            _uiState.update {
                it.copy(
                    agencyNumber = last,
                    agencyEditing = !hasAgency,
                    biometricAvailable = bioOk,
                    message = when {
                        // Being offline takes priority over both agency messages, whether or not
                        // an agency is stored.
                        !NetworkUtils.isOnline(appContext) ->
                            "Sem internet — use a digital num perfil já usado neste celular."
                        hasAgency -> ""
                        else -> "Informe o número da agência para continuar."
                    },
                )
            }
            // Saved profiles are loaded only when a usable agency is stored. Without one, the list
            // stays empty until confirmAgency.
            if (hasAgency) {
                refreshProfiles(last)
            }
            // Checked again so that, when offline, the message set above is not replaced by
            // refreshStatus's own offline text.
            if (NetworkUtils.isOnline(appContext)) {
                refreshStatus()
            }
        }
    }

    fun onAgencyNumberChange(v: String) {
        // Keeps at most 8 digits, so "12-345-67890" becomes "12345678". Login, password and the
        // selected profile are cleared because they belong to the previous agency.
        val digits = v.filter { it.isDigit() }.take(8)
        _uiState.update {
            it.copy(
                agencyNumber = digits,
                login = "",
                password = "",
                selectedProfileUserId = null,
                isError = false,
                showManualLogin = false,
            )
        }
    }

    /**
     * Only opens the agency field for editing. The stored agency and the profile list stay as they
     * are until confirmAgency succeeds.
     */
    fun startChangeAgency() {
        _uiState.update {
            it.copy(
                agencyEditing = true,
                password = "",
                selectedProfileUserId = null,
                message = "Informe o número da nova agência. Perfis locais não serão apagados.",
                showManualLogin = false,
            )
        }
    }

    fun confirmAgency() {
        // The check counts digits only; the digit string is what gets stored and written back to
        // the state.
        val digits = _uiState.value.agencyNumber.filter { it.isDigit() }
        if (digits.length < 4) {
            _uiState.update {
                it.copy(message = "Informe o número da agência (mín. 4 dígitos).", isError = true)
            }
            return
        }
        viewModelScope.launch {
            // Persisted first, so the next launch's init restores this agency even if the profile
            // load below fails.
            prefs.setLastAgencyNumber(digits)
            _uiState.update {
                it.copy(
                    agencyNumber = digits,
                    agencyEditing = false,
                    password = "",
                    selectedProfileUserId = null,
                    message = "",
                    isError = false,
                    showManualLogin = false,
                )
            }
            // The selection was just cleared, so refreshProfiles may preselect a biometric profile
            // of the new agency.
            refreshProfiles(digits)
        }
    }

    /**
     * Typing a login by hand detaches the form from any saved profile that was selected.
     */
    fun onLoginChange(v: String) = _uiState.update { it.copy(login = v, selectedProfileUserId = null) }
    fun onPasswordChange(v: String) = _uiState.update { it.copy(password = v) }
    fun onConfirmPasswordChange(v: String) =
        _uiState.update { it.copy(confirmPassword = v) }
    fun onDisplayNameChange(v: String) =
        _uiState.update { it.copy(displayName = v) }
    fun onAgencyNameChange(v: String) =
        _uiState.update { it.copy(agencyName = v) }

    fun onEmailChange(v: String) =
        _uiState.update {
            // The address is trimmed on every keystroke, so every later check and the sign-up
            // request see it without surrounding spaces.
            it.copy(email = v.trim())
        }

    fun onTermsAcceptedChange(v: Boolean) =
        _uiState.update { it.copy(termsAccepted = v) }

    /**
     * Validates only when the target is step 2 (agency name and e-mail) or step 3 (name, login,
     * password length, confirmation). Any other target, such as 1 when going back, passes straight
     * through. The target is then clamped: 0 becomes 1. A 5 skips validation and becomes 3.
     */
    fun onCreateAgencyStepChange(step: Int) {
        _uiState.value.let { s ->
            when (step) {
                2 -> {
                    if (s.agencyName.isBlank()) {
                        _uiState.update {
                            it.copy(message = "Informe o nome da agência.", isError = true)
                        }
                        // This return leaves the whole function from inside let, so the step stays
                        // unchanged and only the error is shown.
                        return
                    }
                    if (s.email.isBlank() || !s.email.contains("@")) {
                        _uiState.update {
                            it.copy(message = "Informe um e-mail válido.", isError = true)
                        }
                        return
                    }
                }
                3 -> {
                    if (s.displayName.isBlank()) {
                        _uiState.update {
                            it.copy(message = "Informe o nome completo.", isError = true)
                        }
                        return
                    }
                    if (s.login.isBlank() || s.password.length < 6) {
                        _uiState.update {
                            it.copy(
                                message = "Login e senha (mín. 6) são obrigatórios.",
                                isError = true,
                            )
                        }
                        return
                    }
                    if (s.password != s.confirmPassword) {
                        _uiState.update {
                            it.copy(message = "As senhas não coincidem.", isError = true)
                        }
                        return
                    }
                }
            }
        }
        _uiState.update {
            it.copy(createAgencyStep = step.coerceIn(1, 3), message = "", isError = false)
        }
    }

    /**
     * Keeps letters and digits, uppercased, with at most 8 characters. For example, "ab-12 cd34x"
     * becomes "AB12CD34".
     */
    fun onRecoveryCodeChange(v: String) =
        _uiState.update { it.copy(recoveryCode = v.filter { c -> c.isLetterOrDigit() }.uppercase().take(8)) }

    fun onNewPasswordChange(v: String) =
        _uiState.update { it.copy(newPassword = v) }

    /**
     * Only the mode and the hint change. Any e-mail, agency and login already typed are kept and
     * reused by submitForgotPassword.
     */
    fun openForgotPassword() {
        _uiState.update {
            it.copy(
                screen = AuthScreenMode.FORGOT_PASSWORD,
                message = "Informe o e-mail cadastrado. Se souber, informe também o número da agência.",
                isError = false,
            )
        }
    }

    fun openRecoverAgency() {
        _uiState.update {
            it.copy(
                screen = AuthScreenMode.RECOVER_AGENCY,
                message = "Informe o e-mail da gerência ou o seu. Enviaremos o número da agência e o login.",
                isError = false,
            )
        }
    }

    /**
     * Resets the confirmation, the wizard step and the accepted terms. Name, login, password and
     * e-mail typed earlier carry over into the wizard.
     */
    fun openCreateAgency() {
        _uiState.update {
            it.copy(
                confirmPassword = "",
                screen = AuthScreenMode.CREATE_AGENCY,
                createAgencyStep = 1,
                termsAccepted = false,
                message = "",
                isError = false,
            )
        }
    }

    /**
     * Repeats every step's checks in one pass, in the order terms, name, agency name, e-mail,
     * login/password, then confirmation. Fields edited after a step was passed are therefore
     * caught, and only the first failing rule is reported.
     */
    fun createAgencyAndEnter() {
        val s = _uiState.value
        if (!s.termsAccepted) {
            _uiState.update {
                it.copy(message = "Aceite os termos para continuar.", isError = true)
            }
            return
        }
        if (s.displayName.isBlank()) {
            _uiState.update {
                it.copy(message = "Informe seu nome.", isError = true)
            }
            return
        }
        if (s.agencyName.isBlank()) {
            _uiState.update {
                it.copy(message = "Informe o nome da agência / Hub.", isError = true)
            }
            return
        }
        if (s.email.isBlank() || !s.email.contains("@")) {
            _uiState.update {
                it.copy(message = "Informe um e-mail válido (recuperação).", isError = true)
            }
            return
        }
        if (s.login.isBlank() || s.password.length < 6) {
            _uiState.update {
                it.copy(message = "Login e senha (mín. 6) são obrigatórios.", isError = true)
            }
            return
        }
        if (s.password != s.confirmPassword) {
            _uiState.update {
                it.copy(message = "As senhas não coincidem.", isError = true)
            }
            return
        }
        // Placed after validation, so a second tap during a running request shows no error and
        // starts no new request.
        if (s.isBusy) return
        // The request uses the snapshot s taken before launch; edits made while it runs are not
        // sent.
        viewModelScope.launch {
            _uiState.update {
                it.copy(isBusy = true, message = "Criando sua agência…", isError = false)
            }
            try {
                val session = authRepository.signupCreateAgency(
                    login = s.login,
                    password = s.password,
                    displayName = s.displayName,
                    agencyName = s.agencyName,
                    email = s.email,
                    deviceAndroidId = DeviceIdentity.androidId(appContext),
                )
                // The session is applied before the success state is set, so local data and the
                // profile list are ready when loggedIn becomes true.
                applySession(session)
                // The server assigns the agency number, so it replaces whatever was in the field
                // and is shown in the message. loggedIn = true is the success signal the screen
                // reacts to.
                _uiState.update {
                    it.copy(
                        agencyNumber = session.agencyNumber,
                        isBusy = false,
                        message = "Agência ${session.agencyNumber} criada. Anote este número. " +
                            "Você já pode entrar — a bipagem libera após o Pix.",
                        loggedIn = true,
                    )
                }
            } catch (e: retrofit2.HttpException) {
                // Reading the error body can throw or return null; both become an empty string.
                // The regex then finds nothing, and the message falls back to the HTTP code.
                // HttpException is caught before the generic Exception, so this branch is reached
                // first.
                val body = runCatching { e.response()?.errorBody()?.string() ?: "" }.getOrDefault("")
                // Takes the first "error" string field of a JSON body, so {"error":"Login em uso"}
                // yields "Login em uso". A value is cut at its first quote character.
                val apiMsg = Regex("\"error\"\\s*:\\s*\"([^\"]+)\"").find(body)?.groupValues?.getOrNull(1)
                _uiState.update {
                    it.copy(
                        isBusy = false,
                        message = apiMsg ?: "HTTP ${e.code()}",
                        isError = true,
                    )
                }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        isBusy = false,
                        message = e.message ?: "Falha ao criar agência",
                        isError = true,
                    )
                }
            }
        }
    }

    /**
     * Returns to LOGIN and clears the wizard step and the recovery fields. Agency, login and
     * e-mail stay filled.
     */
    fun backToLogin() {
        _uiState.update {
            it.copy(
                screen = AuthScreenMode.LOGIN,
                createAgencyStep = 1,
                message = "",
                isError = false,
                recoveryCode = "",
                newPassword = "",
            )
        }
    }

    fun selectProfile(profile: SavedLoginProfile) {
        // A profile from another agency is ignored. Only digits are compared, so "00-12" matches
        // "0012". The password is cleared, so the chosen profile needs either the fingerprint or a
        // freshly typed password.
        if (profile.agencyNumber.filter { it.isDigit() } != _uiState.value.agencyNumber.filter { it.isDigit() }) return
        _uiState.update {
            it.copy(
                agencyNumber = profile.agencyNumber,
                login = profile.login,
                password = "",
                selectedProfileUserId = profile.userId,
                message = "",
                isError = false,
                showManualLogin = false,
            )
        }
    }

    /**
     * Needs e-mail, agency and login. The agency is only checked for being non-blank, not for its
     * length. On success the e-mail stays in state and is sent again by submitResetPassword.
     */
    fun submitForgotPassword() {
        val state = _uiState.value
        val email = state.email
        if (email.isBlank() || !email.contains("@")) {
            _uiState.update {
                it.copy(message = "Informe um e-mail válido.", isError = true)
            }
            return
        }
        if (state.agencyNumber.isBlank()) {
            _uiState.update {
                it.copy(message = "Informe o número da agência.", isError = true)
            }
            return
        }
        if (state.login.isBlank()) {
            _uiState.update {
                it.copy(message = "Informe o login (ex.: gerencia).", isError = true)
            }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isBusy = true, message = "Enviando…", isError = false) }
            try {
                val msg = authRepository.forgotPassword(
                    email = email,
                    agencyNumber = state.agencyNumber,
                    login = state.login,
                )
                // The server's text is shown first, followed by the instruction. The screen
                // switches to code entry only on success.
                _uiState.update {
                    it.copy(
                        isBusy = false,
                        screen = AuthScreenMode.RESET_PASSWORD,
                        message = "$msg Digite o código recebido e a nova senha.",
                    )
                }
            } catch (e: retrofit2.HttpException) {
                val code = e.code()
                // Only 503, 429 and 400 get fixed texts. Any other status shows its code, and the
                // error body is not read on this path.
                val msg = when (code) {
                    503 -> "Servidor ainda sem SMTP configurado."
                    429 -> "Muitas tentativas. Aguarde."
                    400 -> "Informe e-mail, agência e login."
                    else -> "HTTP ${e.code()}"
                }
                _uiState.update { it.copy(isBusy = false, message = msg, isError = true) }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(isBusy = false, message = e.message ?: "Falha ao enviar", isError = true)
                }
            }
        }
    }

    fun submitResetPassword() {
        val state = _uiState.value
        // Both values need at least 6 characters. onRecoveryCodeChange caps the code at 8, so
        // accepted codes have 6 to 8 characters.
        if (state.recoveryCode.length < 6 || state.newPassword.length < 6) {
            _uiState.update {
                it.copy(
                    message = "Código (mín. 6 caracteres) e nova senha (mín. 6) são obrigatórios.",
                    isError = true,
                )
            }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isBusy = true, message = "Atualizando senha…", isError = false) }
            try {
                // Sends the e-mail kept from the forgot-password step, together with the code and
                // new password typed on this screen.
                val msg = authRepository.resetPassword(
                    email = state.email,
                    code = state.recoveryCode,
                    newPassword = state.newPassword,
                )
                // Back on LOGIN, the code, the new password and the old password field are all
                // cleared, so the next login must use the new password.
                _uiState.update {
                    it.copy(
                        isBusy = false,
                        screen = AuthScreenMode.LOGIN,
                        message = msg,
                        recoveryCode = "",
                        newPassword = "",
                        password = "",
                    )
                }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        isBusy = false,
                        message = e.message ?: "Código inválido",
                        isError = true,
                    )
                }
            }
        }
    }

    fun submitRecoverAgency() {
        // Only the e-mail is needed. On success the screen stays where it is and shows the
        // server's reply, which the dialog text above says carries the agency number and login.
        val email = _uiState.value.email
        if (email.isBlank() || !email.contains("@")) {
            _uiState.update {
                it.copy(message = "Informe um e-mail válido.", isError = true)
            }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isBusy = true, message = "Enviando…", isError = false) }
            try {
                val msg = authRepository.recoverAgency(email)
                _uiState.update {
                    it.copy(isBusy = false, message = msg)
                }
            } catch (e: retrofit2.HttpException) {
                // Unlike forgot-password, there is no 400 case here; anything besides 503 and 429
                // shows the raw code.
                val msg = when (e.code()) {
                    503 -> "Servidor ainda sem SMTP configurado."
                    429 -> "Muitas tentativas. Aguarde."
                    else -> "HTTP ${e.code()}"
                }
                _uiState.update { it.copy(isBusy = false, message = msg, isError = true) }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        isBusy = false,
                        message = e.message ?: "Falha ao enviar",
                        isError = true,
                    )
                }
            }
        }
    }

    /**
     * Switches to typed credentials. showManualLogin = true also stops refreshProfiles from
     * preselecting a biometric profile until an agency change resets it.
     */
    fun showOtherLogin() {
        _uiState.update {
            it.copy(
                selectedProfileUserId = null,
                login = "",
                password = "",
                showManualLogin = true,
                message = "",
                isError = false,
            )
        }
    }

    /**
     * This clears the password and the loggedIn flag when the login screen is shown again, so
     * a past success does not trigger navigation a second time.
     */
    fun prepareLoginScreen() {
        _uiState.update {
            it.copy(password = "", isError = false, isBusy = false, loggedIn = false)
        }
    }

    fun refreshStatus() {
        // Offline is reported as information (isError false), and needsBootstrap keeps its
        // previous value.
        if (!NetworkUtils.isOnline(appContext)) {
            _uiState.update {
                it.copy(
                    message = "Sem internet. Use a digital em um perfil já cadastrado neste aparelho.",
                    isError = false,
                )
            }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isBusy = true, message = "Conectando…", isError = false) }
            try {
                // On failure needsBootstrap becomes null, which means unknown, rather than
                // false.
                val needs = authRepository.checkNeedsBootstrap()
                // needs = true means the server has no management account yet, so the message asks
                // for it to be created; false gives the normal login hint.
                _uiState.update {
                    it.copy(
                        isBusy = false,
                        needsBootstrap = needs,
                        message = if (needs) "Primeiro acesso no servidor: crie a Gerência." else
                            "Informe o número da agência e escolha o usuário.",
                    )
                }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        isBusy = false,
                        message = "Não conectou: ${e.message ?: "erro"}",
                        isError = true,
                        needsBootstrap = null,
                    )
                }
            }
        }
    }

    /**
     * An agency string with fewer than 4 characters gives an empty list, which also clears any
     * list shown before. Here the raw string length is checked, not the digit count.
     */
    private suspend fun refreshProfiles(agencyNumber: String) {
        val profiles = if (agencyNumber.length >= 4) {
            authRepository.profilesForAgency(agencyNumber)
        } else {
            emptyList()
        }
        _uiState.update {
            // With no profile chosen and biometrics usable, preselect the first profile with biometric unlock.
            val auto = if (it.selectedProfileUserId == null && !it.showManualLogin && it.biometricAvailable) {
                profiles.firstOrNull { p -> p.biometricEnabled }
            } else {
                null
            }
            // Without a preselection, only the list is replaced; the current login and selection
            // are left as they are. Existing comment aside, for profiles [A without fingerprint, B
            // with fingerprint], B is selected and its login is filled in, while the password is
            // left alone.
            if (auto == null) {
                it.copy(savedProfiles = profiles)
            } else {
                it.copy(
                    savedProfiles = profiles,
                    selectedProfileUserId = auto.userId,
                    login = auto.login,
                )
            }
        }
    }

    /**
     * Rejects taps while busy, then requires at least 4 agency digits, a login, and a password of
     * 6 or more characters. The request sends the agency as stored; onAgencyNumberChange keeps
     * that field digits-only.
     */
    fun submit() {
        val state = _uiState.value
        if (state.isBusy) return

        val agency = state.agencyNumber.filter { it.isDigit() }
        if (agency.length < 4) {
            _uiState.update { it.copy(message = "Informe o número da agência (mín. 4 dígitos).", isError = true) }
            return
        }
        if (state.login.isBlank() || state.password.length < 6) {
            _uiState.update {
                it.copy(message = "Login e senha (mín. 6 caracteres) são obrigatórios.", isError = true)
            }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isBusy = true, message = "Autenticando…", isError = false) }
            try {
                val session = authRepository.login(
                    agencyNumber = state.agencyNumber,
                    login = state.login,
                    password = state.password,
                )
                applySession(session)
                // The agency suffix appears only when the server returns one, giving for example
                // "Olá, <nome> (<papel>). Agência 1234.".
                val agencyHint = if (session.agencyNumber.isNotBlank()) {
                    " Agência ${session.agencyNumber}."
                } else {
                    ""
                }
                // A blank agency from the server leaves the field's current value in place instead
                // of emptying it.
                _uiState.update {
                    it.copy(
                        isBusy = false,
                        agencyEditing = false,
                        message = "Olá, ${session.displayName} (${session.role}).$agencyHint",
                        loggedIn = true,
                        agencyNumber = session.agencyNumber.ifBlank { it.agencyNumber },
                    )
                }
            } catch (e: retrofit2.HttpException) {
                val body = runCatching { e.response()?.errorBody()?.string() ?: "" }.getOrDefault("")
                val apiMsg = Regex("\"error\"\\s*:\\s*\"([^\"]+)\"")
                    .find(body)
                    ?.groupValues
                    ?.getOrNull(1)
                // 401, 429 and 500 get fixed texts and ignore the server's text. 403 prefers the
                // server's text, and any other status uses the server's text or else the code.
                val readable = when (e.code()) {
                    401 -> "Agência, login ou senha inválidos."
                    403 -> apiMsg ?: "Acesso bloqueado neste aparelho."
                    429 -> "Muitas tentativas. Aguarde alguns minutos."
                    500 -> "Servidor com falha momentânea. Tente de novo."
                    else -> apiMsg ?: "HTTP ${e.code()}"
                }
                _uiState.update {
                    it.copy(isBusy = false, message = readable, isError = true)
                }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(isBusy = false, message = e.message ?: "Falha no login", isError = true)
                }
            }
        }
    }

    /**
     * Skips the agency and password checks. The chosen profile is handed to the repository as is,
     * and the success message omits the role.
     */
    fun submitBiometric(profile: SavedLoginProfile) {
        if (_uiState.value.isBusy) return
        viewModelScope.launch {
            _uiState.update { it.copy(isBusy = true, message = "Validando digital…", isError = false) }
            try {
                val session = authRepository.loginWithBiometric(profile)
                applySession(session)
                _uiState.update {
                    it.copy(
                        isBusy = false,
                        agencyEditing = false,
                        message = "Olá, ${session.displayName} (digital)",
                        loggedIn = true,
                    )
                }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(isBusy = false, message = e.message ?: "Falha na digital. Use a senha.", isError = true)
                }
            }
        }
    }

    /**
     * Hands every session field to PackageRepository, then reloads the saved profiles. It uses the
     * session's agency, or the one in the form if the session's is blank, so the list matches the
     * agency now logged in.
     */
    private suspend fun applySession(session: StoredSession) {
        packageRepository.applyLoggedSession(
            userId = session.userId,
            displayName = session.displayName,
            role = session.role,
            deviceId = session.deviceId,
            agencyId = session.agencyId,
            agencyNumber = session.agencyNumber,
        )
        refreshProfiles(session.agencyNumber.ifBlank { _uiState.value.agencyNumber })
    }

    /**
     * Needed because the view model takes constructor arguments. create ignores modelClass and
     * always builds an AuthViewModel, so the unchecked cast holds only when AuthViewModel is
     * requested.
     */
    class Factory(
        private val authRepository: AuthRepository,
        private val packageRepository: PackageRepository,
        private val prefs: SessionPrefs,
        private val appContext: Context,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            AuthViewModel(authRepository, packageRepository, prefs, appContext) as T
    }
}
