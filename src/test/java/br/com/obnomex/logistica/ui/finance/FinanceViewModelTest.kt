/*
 * Checks the driver's finance figures end to end against the stub backend. A manager account is
 * bootstrapped, its agency activated and given one delivery, and the driver's login is stored in
 * the app's session prefs. Only after that is the view model built from the app's repositories,
 * which read that stored session.
 */
package br.com.obnomex.logistica.ui.finance

import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import br.com.obnomex.logistica.LogisticaApp
import br.com.obnomex.logistica.StubBackendRule
import br.com.obnomex.logistica.data.remote.ApiClientFactory
import br.com.obnomex.logistica.data.remote.BootstrapRequestDto
import br.com.obnomex.logistica.data.remote.LoginRequestDto
import br.com.obnomex.logistica.domain.auth.OperatingMode
import br.com.obnomex.logistica.clearSessionPrefs
import br.com.obnomex.logistica.seedDelivery
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FinanceViewModelTest {
    @get:Rule val stub = StubBackendRule()

    /**
     * Clears the stored session after each test so the next one starts logged out.
     */
    @After fun logout() = clearSessionPrefs()

    /** A delivery the gerência confirms for the driver shows in the driver's current earnings, net of the reserve. */
    @Test
    fun driverSeesDeliveryEarning() {
        val app = ApplicationProvider.getApplicationContext<LogisticaApp>()
        // StubBackendRule publishes its base URL in this property; the non-null assertion fails
        // the test at once if it is absent.
        val base = System.getProperty("logistica.apiBaseUrl")!!
        val api = ApiClientFactory.create(base)
        runBlocking {
            val mgr = api.bootstrap(BootstrapRequestDto("gerente", "senha123", "Gerente", "Agência"))
            stub.backend.setBillingStatus(mgr.agencyNumber, "ACTIVE")
            seedDelivery(api, "Bearer ${mgr.accessToken}")
            val d = api.login(LoginRequestDto(mgr.agencyNumber, "moto", "senha123"))
            app.sessionPrefs.saveLogin(
                base, d.accessToken, d.userId, d.login, d.displayName, d.role,
                d.agencyId, d.agencyName, d.agencyNumber, d.deviceId, OperatingMode.SERVER,
            )
        }
        val vm = FinanceViewModel.Factory(app.financeRepository, app.syncRepository, app.authRepository, app.sessionPrefs)
            .create(FinanceViewModel::class.java)
        // An active collector keeps uiState's upstream running in the view model's scope, so value
        // changes while the loop below polls it.
        vm.viewModelScope.launch { vm.uiState.collect {} }
        var state = vm.uiState.value
        // Polls up to 300 times, idling the main looper and sleeping 20 ms each round, until a
        // reserve contribution shows up; if it never does, the asserts run on the last state read.
        for (i in 1..300) {
            shadowOf(Looper.getMainLooper()).idle()
            state = vm.uiState.value
            if (state.snapshot.periodReserveContributionCents > 0) break
            Thread.sleep(20)
        }
        assertEquals(1, state.snapshot.confirmedDeliveryCount)
        // 205 gross against 195 expected net means 10 cents of reserve held back from the single
        // confirmed delivery.
        assertEquals(205L, state.snapshot.grossEarningsCents)
        assertEquals(195L, state.snapshot.expectedNetPaymentCents)
    }
}
