/*
 * Backs a management-only driver roster screen, keeping every field the screen shows in one
 * DriversUiState exposed as a StateFlow. reload reads the current session once, refuses
 * non-management sessions, lists drivers and the user's own e-mail, then restarts two background
 * collectors: per-driver pending custody counts and agency dashboard stats. Form setters only copy
 * text into the state. The create, deactivate, activate and purge actions each show a progress
 * message, call AuthRepository, turn failures into a message and call reload on success. Every
 * action needs the session that reload stores, so it returns silently until reload has run.
 */
package br.com.obnomex.logistica.ui.drivers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import br.com.obnomex.logistica.data.remote.DriverDto
import br.com.obnomex.logistica.data.repository.AuthRepository
import br.com.obnomex.logistica.data.repository.FinanceRepository
import br.com.obnomex.logistica.data.repository.PackageRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException

class DriversViewModel(
    private val authRepository: AuthRepository,
    private val packageRepository: PackageRepository,
    private val financeRepository: FinanceRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(DriversUiState())
    val uiState: StateFlow<DriversUiState> = _uiState.asStateFlow()
    /**
     * Each observer job is kept so that restarting the observation cancels the earlier collector
     * before a new one starts writing into the state.
     */
    private var custodyJob: Job? = null
    private var statsJob: Job? = null

    /**
     * Starts loading as soon as the ViewModel is created, so the screen needs no explicit first
     * call.
     */
    init {
        reload()
    }

    /**
     * These setters do no validation; createDriver checks login and password only when it is
     * submitted.
     */
    fun onLoginChange(v: String) = _uiState.update { it.copy(login = v) }
    fun onPasswordChange(v: String) = _uiState.update { it.copy(password = v) }
    fun onDisplayNameChange(v: String) = _uiState.update { it.copy(displayName = v) }
    fun onPixKeyChange(v: String) = _uiState.update { it.copy(pixKey = v) }
    fun onEmailChange(v: String) = _uiState.update { it.copy(email = v) }
    fun onMyEmailDraftChange(v: String) = _uiState.update { it.copy(myEmailDraft = v) }
    fun clearFormMessage() = _uiState.update { it.copy(formMessage = "", isError = false) }

    /**
     * Takes only the first emitted session instead of collecting the flow, so a later login or
     * logout is seen only when reload runs again.
     */
    fun reload() {
        viewModelScope.launch {
            val session = authRepository.sessionFlow.first()
            // The session is stored even when access is refused, and isLoading is left unchanged
            // because no request is made.
            if (session == null || !session.isGerencia) {
                _uiState.update {
                    it.copy(
                        session = session,
                        formMessage = "Somente Gerência cadastra motoristas.",
                        isError = true,
                    )
                }
                return@launch
            }
            _uiState.update { it.copy(session = session, isError = false, isLoading = true) }
            try {
                val listed = authRepository.listDrivers(session)
                // An e-mail that can't be loaded is shown as empty
                val myEmail = runCatching { authRepository.getMyEmail(session) }.getOrDefault("" to "").first
                _uiState.update { it.copy(drivers = listed, myEmail = myEmail, myEmailDraft = myEmail, formMessage = "", isLoading = false) }
                // The observers restart only after a successful listing, so on failure the
                // previous collectors keep running with the old driver list.
                observeCustodyCounts(listed)
                observeDriverStats(session.agencyId)
            } catch (e: Exception) {
                _uiState.update { it.copy(formMessage = e.message ?: "Falha ao listar", isError = true, isLoading = false) }
            }
        }
    }

    private fun observeDriverStats(agencyId: String) {
        statsJob?.cancel()
        // With a blank agency id the old collector is still cancelled, but driverStats keeps its
        // last value.
        if (agencyId.isBlank()) return
        statsJob = viewModelScope.launch {
            financeRepository.observeManagementDashboard(agencyId).collect { dashboard ->
                _uiState.update {
                    it.copy(
                        driverStats = dashboard.drivers.associateBy { d -> d.driverId },
                        statsPeriodLabel = dashboard.period.label,
                    )
                }
            }
        }
    }

    fun saveMyEmail() {
        // Without a stored session nothing happens and no message is shown.
        val session = _uiState.value.session ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(formMessage = "Salvando e-mail…", isError = false, isLoading = true) }
            try {
                // Both myEmail and myEmailDraft are then set to the value the repository returns,
                // not to the draft that was sent.
                val saved = authRepository.updateMyEmail(session, _uiState.value.myEmailDraft)
                _uiState.update {
                    it.copy(
                        myEmail = saved,
                        myEmailDraft = saved,
                        formMessage = "E-mail de recuperação salvo. Ele recebe lembrete da agência e reset de senha.",
                        isLoading = false,
                    )
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(formMessage = e.message ?: "Falha ao salvar e-mail", isError = true, isLoading = false) }
            }
        }
    }

    private fun observeCustodyCounts(drivers: List<DriverDto>) {
        custodyJob?.cancel()
        // Clears the map directly so counts from a previous driver list don't linger once the list
        // becomes empty.
        if (drivers.isEmpty()) {
            _uiState.update { it.copy(custodyPendingByDriver = emptyMap()) }
            return
        }
        custodyJob = viewModelScope.launch {
            val flows = drivers.map { driver ->
                packageRepository.observeDriverPendingCount(driver.id)
            }
            // combine emits only after every per-driver flow has emitted at least once, and its
            // counts array follows the order of the flows. For drivers [a, b] with counts [3, 0],
            // the map is {a=3, b=0}.
            combine(flows) { counts ->
                drivers.mapIndexed { index, driver -> driver.id to counts[index] }.toMap()
            }.collect { map ->
                _uiState.update { it.copy(custodyPendingByDriver = map) }
            }
        }
    }

    /**
     * Restarts the count collectors for the drivers already held in state, without listing them
     * again.
     */
    fun reloadCustodyCounts() {
        observeCustodyCounts(_uiState.value.drivers)
    }

    fun createDriver(onSuccess: () -> Unit = {}) {
        // The form values are read once here, so edits made while the request is running are not
        // sent and are wiped when it succeeds.
        val state = _uiState.value
        val session = state.session ?: return
        // The password must have at least 6 characters, so "12345" is rejected before any request
        // is made. The other fields may be blank.
        if (state.login.isBlank() || state.password.length < 6) {
            _uiState.update { it.copy(formMessage = "Login e senha (mín. 6) obrigatórios.", isError = true) }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(formMessage = "Cadastrando…", isError = false, isLoading = true) }
            try {
                authRepository.createDriver(
                    session = session,
                    login = state.login,
                    password = state.password,
                    displayName = state.displayName,
                    pixKey = state.pixKey,
                    email = state.email,
                )
                _uiState.update {
                    it.copy(
                        login = "",
                        password = "",
                        displayName = "",
                        pixKey = "",
                        email = "",
                        formMessage = "Motorista cadastrado.",
                        isLoading = false,
                    )
                }
                // onSuccess runs before reload. reload starts its own coroutine, so the caller
                // does not wait for the new list.
                onSuccess()
                reload()
            } catch (e: HttpException) {
                // Only 403 and 409 get their own text; any other status shows its bare code.
                val msg = when (e.code()) {
                    403 -> "Sem permissão."
                    409 -> "Login já existe."
                    else -> "HTTP ${e.code()}"
                }
                _uiState.update { it.copy(formMessage = msg, isError = true, isLoading = false) }
            } catch (e: Exception) {
                _uiState.update { it.copy(formMessage = e.message ?: "Falha", isError = true, isLoading = false) }
            }
        }
    }

    fun deactivateDriver(driverId: String) {
        val session = _uiState.value.session ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(formMessage = "Desativando…", isError = false, isLoading = true) }
            try {
                authRepository.deactivateDriver(session, driverId)
                // isError does not need resetting here because the progress update above has
                // already set it to false.
                _uiState.update { it.copy(formMessage = "Motorista desativado.", isLoading = false) }
                reload()
            } catch (e: HttpException) {
                _uiState.update { it.copy(formMessage = "HTTP ${e.code()}", isError = true, isLoading = false) }
            } catch (e: Exception) {
                _uiState.update { it.copy(formMessage = e.message ?: "Falha ao desativar", isError = true, isLoading = false) }
            }
        }
    }

    fun activateDriver(driverId: String) {
        val session = _uiState.value.session ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(formMessage = "Reativando…", isError = false, isLoading = true) }
            try {
                authRepository.activateDriver(session, driverId)
                _uiState.update { it.copy(formMessage = "Motorista reativado.", isLoading = false) }
                reload()
            } catch (e: Exception) {
                _uiState.update { it.copy(formMessage = e.message ?: "Falha ao reativar", isError = true, isLoading = false) }
            }
        }
    }

    fun purgeDriver(driverId: String) {
        val session = _uiState.value.session ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(formMessage = "Excluindo…", isError = false, isLoading = true) }
            try {
                authRepository.purgeDriver(session, driverId)
                _uiState.update { it.copy(formMessage = "Motorista excluído.", isLoading = false) }
                reload()
            } catch (e: HttpException) {
                // A 400 response is shown as a driver that is still active or still holds custody,
                // and a 404 is shown as a server that lacks this endpoint.
                val msg = when (e.code()) {
                    400 -> "Não foi possível excluir (desative antes ou retire a custódia)."
                    403 -> "Sem permissão."
                    404 -> "Servidor desatualizado (HTTP 404). Atualize a API e tente de novo."
                    else -> "HTTP ${e.code()}"
                }
                _uiState.update { it.copy(formMessage = msg, isError = true, isLoading = false) }
            } catch (e: Exception) {
                _uiState.update { it.copy(formMessage = e.message ?: "Falha ao excluir", isError = true, isLoading = false) }
            }
        }
    }

    /**
     * Builds a DriversViewModel whatever modelClass is requested; the unchecked cast assumes the
     * caller asks for this class.
     */
    class Factory(
        private val authRepository: AuthRepository,
        private val packageRepository: PackageRepository,
        private val financeRepository: FinanceRepository,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            DriversViewModel(authRepository, packageRepository, financeRepository) as T
    }
}
