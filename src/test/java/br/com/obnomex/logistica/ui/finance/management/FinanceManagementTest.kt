/*
 * Tests the gerência's payment and delivery-settings view models without the app's own Application
 * class. The test uses its own StubBackend, started per test instance, and an in-memory Room
 * database. Each test logs a manager in through the stub, which stores the session in the
 * SessionPrefs that the repositories and view models read. await then pumps the main looper until
 * a view-model value appears. Teardown clears the session, closes the database and stops the stub.
 */
package br.com.obnomex.logistica.ui.finance.management

import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import br.com.obnomex.logistica.clearSessionPrefs
import br.com.obnomex.logistica.data.local.LogisticaDatabase
import br.com.obnomex.logistica.data.prefs.SessionPrefs
import br.com.obnomex.logistica.data.remote.ApiClientFactory
import br.com.obnomex.logistica.data.remote.BootstrapRequestDto
import br.com.obnomex.logistica.data.repository.DeliverySettingsRepository
import br.com.obnomex.logistica.data.repository.FinanceRepository
import br.com.obnomex.logistica.domain.auth.OperatingMode
import br.com.obnomex.logistica.seedDelivery
import br.com.obnomex.logistica.ui.management.DeliverySettingsViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FinanceManagementTest {
    private val backend = StubBackend()
    /**
     * Starts the stub and publishes its URL under the same property the app-level helpers read,
     * before the API client is built from it.
     */
    private val base = backend.start().also { System.setProperty("logistica.apiBaseUrl", it) }
    private val api = ApiClientFactory.create(base)
    private val prefs = SessionPrefs(ApplicationProvider.getApplicationContext())
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), LogisticaDatabase::class.java)
        .allowMainThreadQueries().build()
    private val repo = FinanceRepository(
        db.payConfigDao(), db.ledgerDao(), db.pnrCaseDao(), db.localUserDao(), db.packageDao(), db.packageEventDao(), prefs,
    )

    @After fun close() {
        clearSessionPrefs()
        db.close()
        backend.stop()
    }

    /** Gerência logged in on an active agency; returns its bearer. */
    private fun loginManager(): String = runBlocking {
        val login = api.bootstrap(BootstrapRequestDto("gerente", "senha123", "Gerente", "Agência"))
        // Billing is set to ACTIVE in the stub before the session is stored, so the agency is
        // usable by the calls that follow.
        backend.setBillingStatus(login.agencyNumber, "ACTIVE")
        prefs.saveLogin(
            base, login.accessToken, login.userId, login.login, login.displayName, login.role,
            login.agencyId, login.agencyName, login.agencyNumber, login.deviceId, OperatingMode.SERVER,
        )
        "Bearer ${login.accessToken}"
    }

    /**
     * Calls read after each idle of the main looper, up to 300 times with 20 ms sleeps, about 6 s
     * of sleeping in all. It returns the first non-null value; a read that stays null ends in an
     * IllegalStateException with the message "timeout".
     */
    private fun <T> await(read: () -> T?): T {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(20)
        }
        error("timeout")
    }

    /** Reversing a period with no payment is refused (pay and reverse are FinanceFlowTest's). */
    @Test
    fun reverseWithoutPaymentIsRefused() {
        val driverId = seedDelivery(api, loginManager())
        val vm = ManagementPaymentsViewModel(repo, prefs)
        // The period is taken from the dashboard once it loads; the seeded delivery has no payment
        // in it, so the reversal must be refused.
        vm.reverseClosedPeriodPayment(driverId, await { vm.uiState.value.dashboard }.period)
        assertEquals("Não há pagamento para desfazer neste período.", await { vm.payMessage.value })
    }

    @Test
    fun deliverySettingsSaveRoundTrip() {
        loginManager()
        val vm = DeliverySettingsViewModel(DeliverySettingsRepository(prefs))
        // Waits for the first load to end before changing a setting.
        await { vm.state.value.takeIf { !it.isLoading } }
        vm.setRequireCpf(false)
        // A finished save is recognised by the view model no longer being busy and holding a
        // non-blank message.
        await { vm.state.value.takeIf { !it.isBusy && it.message.isNotBlank() } }
        // A second view model with a fresh repository loads the settings anew, so the assertion
        // sees what was stored rather than the first view model's state.
        val reloaded = DeliverySettingsViewModel(DeliverySettingsRepository(prefs))
        assertEquals(false, await { reloaded.state.value.takeIf { !it.isLoading } }.settings.requireRecipientCpf)
    }
}
