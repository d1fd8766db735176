/*
 * Builds the earnings screen state by merging the session, the driver's finance data, sync flags
 * and the PIX key and e-mail editing state into one FinanceUiState. The init collector reacts to
 * each distinct user, role and login combination. It resets the PIX and e-mail state and, for a
 * MOTORISTA session, runs a finance sync and then loads the PIX key and e-mail. The save methods
 * launch coroutines that mark the matching state busy, call AuthRepository, and write back either
 * the saved value or an error message. Factory passes the four dependencies to the constructor.
 */
package br.com.obnomex.logistica.ui.finance

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import br.com.obnomex.logistica.data.prefs.SessionPrefs
import br.com.obnomex.logistica.data.repository.AuthRepository
import br.com.obnomex.logistica.data.repository.FinanceRepository
import br.com.obnomex.logistica.data.repository.SyncRepository
import br.com.obnomex.logistica.domain.finance.DriverEarningsBreakdown

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

import retrofit2.HttpException

class FinanceViewModel(
    private val financeRepository: FinanceRepository,
    private val syncRepository: SyncRepository,
    private val authRepository: AuthRepository,
    private val prefs: SessionPrefs,
) : ViewModel() {

    /**
     * isSyncing and syncWarning are written only by the init collector; pixState and emailState
     * are written by both the collector and the UI-facing methods.
     */
    private val isSyncing = MutableStateFlow(false)
    private val syncWarning = MutableStateFlow<String?>(null)
    private val pixState = MutableStateFlow(PixUi())
    private val emailState = MutableStateFlow(EmailUi())
    /**
     * flatMapLatest drops the previous user's finance observation when the session changes. A
     * missing session or blank userId emits null. WhileSubscribed(5_000) keeps the upstream
     * running for 5 seconds after the last collector leaves.
     */
    private val financeFlow = prefs.sessionFlow.flatMapLatest { session ->
        if (session == null || session.userId.isBlank()) {
            flowOf(null)
        } else {
            financeRepository.observeDriverFinance(session.userId)
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * combine's typed overloads take at most five flows, so the first five are packed into nested
     * Triples and then combined with emailState. FinanceUiState() is the value shown before the
     * first emission.
     */
    val uiState: StateFlow<FinanceUiState> = combine(
        combine(isSyncing, syncWarning, financeFlow, prefs.sessionFlow, pixState) { syncing, warning, finance, session, pix ->
            Triple(syncing, warning, Triple(finance, session, pix))
        },
        emailState,
    ) { first, email ->
        val (syncing, warning, mid) = first
        val (finance, session, pix) = mid
        // Without a usable session only the login warning is set, and every other field keeps its
        // FinanceUiState default.
        if (session == null || session.userId.isBlank()) {
            FinanceUiState(isLoading = false, warningMessage = "Faça login para ver seus ganhos.")
        } else {
            FinanceUiState(
                isLoading = false,
                isSyncing = syncing,
                warningMessage = warning,
                snapshot = finance?.current ?: DriverEarningsBreakdown(),
                statement = finance?.statement,
                pixKey = pix.pixKey,
                pixDraft = pix.pixDraft,
                pixEditing = pix.editing || pix.pixKey.isBlank(),
                pixMessage = pix.message,
                pixMessageIsError = pix.isError,
                pixSaving = pix.busy,
                accountEmail = email.email,
                accountEmailDraft = email.draft,
                accountEmailMessage = email.message,
                accountEmailMessageIsError = email.isError,
                accountEmailSaving = email.busy,
            )
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), FinanceUiState())

    /**
     * pixKey is the last value loaded or saved, and pixDraft is the text being edited; cancel and
     * a successful save bring them back in line.
     */
    private data class PixUi(
        val pixKey: String = "",
        val pixDraft: String = "",
        val editing: Boolean = false,
        val message: String? = null,
        val isError: Boolean = false,
        val busy: Boolean = false,
    )

    private data class EmailUi(
        val email: String = "",
        val draft: String = "",
        val message: String? = null,
        val isError: Boolean = false,
        val busy: Boolean = false,
    )

    /**
     * The collection runs for the ViewModel's lifetime in viewModelScope.
     */
    init {
        viewModelScope.launch {
            // Troca de usuário ou sessão encerrada: limpa rascunhos e, se for motorista, ressincroniza.
            prefs.sessionFlow
                .map { s -> Triple(s?.userId.orEmpty(), s?.role.orEmpty(), s != null) }
                .distinctUntilChanged()
                .collect { (userId, role, isLogged) ->
                    // Sempre reseta PIX e e-mail visíveis.
                    pixState.value = PixUi()
                    // Both resets happen before the checks below, so logging out also clears the
                    // previous user's PIX key and e-mail.
                    emailState.value = EmailUi()
                    if (!isLogged || userId.isBlank()) return@collect
                    // Only MOTORISTA sessions are synced; other roles keep the empty PIX and
                    // e-mail state.
                    if (!role.equals("MOTORISTA", ignoreCase = true)) return@collect
                    isSyncing.value = true
                    syncWarning.value = null
                    // The collector suspends here, so a new session emission waits until this sync
                    // and both loads finish.
                    val result = syncRepository.syncFinanceIfOnline(true)
                    // An error takes priority over partial warnings. A clean result leaves
                    // syncWarning null, as reset above.
                    if (result.error != null) {
                        syncWarning.value = "Não sincronizou com o servidor: ${result.error}"
                    } else if (result.warnings.isNotEmpty()) {
                        syncWarning.value = "Alguns dados do servidor não sincronizaram. Valores locais exibidos."
                    }
                    isSyncing.value = false
                    // These run one after the other, after the sync, and each re-reads the current
                    // session.
                    loadPixKey()
                    loadEmail()
                }
        }
    }

    /**
     * Typing clears any earlier success or error message.
     */
    fun onEmailDraftChange(v: String) {
        emailState.update { it.copy(draft = v, message = null, isError = false) }
    }

    /**
     * Returns without any state change when no session is available. The draft is read after busy
     * is set, and the server's returned value replaces both email and draft.
     */
    fun saveEmail() {
        viewModelScope.launch {
            val session = prefs.sessionFlow.firstOrNull() ?: return@launch
            emailState.update { it.copy(busy = true, message = null, isError = false) }
            try {
                val draft = emailState.value.draft
                val saved = authRepository.updateMyEmail(session, draft)
                emailState.update {
                    it.copy(
                        busy = false,
                        email = saved,
                        draft = saved,
                        message = "E-mail salvo. Use-o em “Esqueci a senha” na tela de login.",
                        isError = false,
                    )
                }
            } catch (e: Exception) {
                emailState.update {
                    it.copy(
                        busy = false,
                        message = e.message ?: "Falha ao salvar e-mail",
                        isError = true,
                    )
                }
            }
        }
    }

    /**
     * This is a no-op for roles other than MOTORISTA. Only the first element of getMyEmail's
     * result is used.
     */
    private suspend fun loadEmail() {
        val session = prefs.sessionFlow.firstOrNull() ?: return
        if (!session.role.equals("MOTORISTA", ignoreCase = true)) return
        try {
            // On failure emailState keeps the empty EmailUi set by the collector.
            val email = authRepository.getMyEmail(session).first
            emailState.value = EmailUi(email = email, draft = email)
        } catch (e: Throwable) {
            // Campo de e-mail fica vazio para edição; erro não bloqueia ganhos.
        }
    }

    fun onPixDraftChange(v: String) {
        pixState.update { it.copy(pixDraft = v, message = null, isError = false) }
    }

    /**
     * Entering edit mode seeds the draft from the saved key.
     */
    fun startEditPix() {
        pixState.update { it.copy(editing = true, pixDraft = it.pixKey, message = null, isError = false) }
    }

    /**
     * Cancel discards the draft by restoring the saved key.
     */
    fun cancelEditPix() {
        pixState.update { it.copy(editing = false, pixDraft = it.pixKey, message = null, isError = false) }
    }

    /**
     * On success the editor closes and the returned key replaces both key and draft. On failure
     * the draft is kept so the user can retry.
     */
    fun savePixKey() {
        viewModelScope.launch {
            val session = prefs.sessionFlow.firstOrNull() ?: return@launch
            pixState.update { it.copy(busy = true, message = null, isError = false) }
            try {
                val draft = pixState.value.pixDraft
                val saved = authRepository.updateMyPixKey(session, draft)
                pixState.update {
                    it.copy(
                        busy = false,
                        pixKey = saved,
                        pixDraft = saved,
                        editing = false,
                        message = "Chave PIX salva. Usaremos ela para transferir seus ganhos.",
                        isError = false,
                    )
                }
            } catch (e: Exception) {
                pixState.update {
                    it.copy(
                        busy = false,
                        message = friendlyPixError(e),
                        isError = true,
                    )
                }
            }
        }
    }

    /**
     * A blank key from the server opens the editor. A failure clears the key, opens the editor and
     * shows the mapped error.
     */
    private suspend fun loadPixKey() {
        val session = prefs.sessionFlow.firstOrNull() ?: return
        if (!session.role.equals("MOTORISTA", ignoreCase = true)) return
        try {
            val key = authRepository.getMyPixKey(session)
            pixState.update {
                it.copy(
                    pixKey = key,
                    pixDraft = key,
                    editing = key.isBlank(),
                    message = null,
                    isError = false,
                )
            }
        } catch (e: Throwable) {
            pixState.update {
                it.copy(
                    pixKey = "",
                    pixDraft = "",
                    editing = true,
                    message = friendlyPixError(e),
                    isError = true,
                )
            }
        }
    }

    /**
     * Maps HTTP status codes to user text. For example, an HttpException with code 404 returns the
     * unsupported-server message, and 401 or 403 return the session-expired message. Any non-HTTP
     * throwable gives a null code and falls through to its own message or the generic text.
     */
    private fun friendlyPixError(e: Throwable): String {
        val code = (e as? HttpException)?.code()
        return when (code) {
            404 -> "Servidor sem suporte a chave PIX. Peça à gerência atualizar a API e tente de novo."
            401, 403 -> "Sessão expirada. Entre novamente e salve a chave."
            else -> e.message ?: "Falha ao salvar PIX"
        }
    }

    class Factory(
        private val financeRepository: FinanceRepository,
        private val syncRepository: SyncRepository,
        private val authRepository: AuthRepository,
        private val prefs: SessionPrefs,
    ) : ViewModelProvider.Factory {
        /**
         * modelClass is ignored, so this factory always creates a FinanceViewModel whatever type
         * is requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            FinanceViewModel(financeRepository, syncRepository, authRepository, prefs) as T
    }
}
