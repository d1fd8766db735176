package br.com.obnomex.logistica.ui.finance.management

import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import br.com.obnomex.logistica.clearSessionPrefs
import br.com.obnomex.logistica.data.local.LogisticaDatabase
import br.com.obnomex.logistica.data.prefs.SessionPrefs
import br.com.obnomex.logistica.data.remote.ApiClientFactory
import br.com.obnomex.logistica.data.remote.BootstrapRequestDto
import br.com.obnomex.logistica.data.remote.CreateDriverRequestDto
import br.com.obnomex.logistica.data.remote.SyncOperationRequestDto
import br.com.obnomex.logistica.data.repository.DeliverySettingsRepository
import br.com.obnomex.logistica.data.repository.FinanceRepository
import br.com.obnomex.logistica.domain.auth.OperatingMode
import br.com.obnomex.logistica.domain.performance.DsFormula
import br.com.obnomex.logistica.ui.management.DeliverySettingsViewModel
import br.com.obnomex.logistica.ui.management.DsConfigUiState
import br.com.obnomex.logistica.ui.management.DsConfigViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
        backend.setBillingStatus(login.agencyNumber, "ACTIVE")
        prefs.saveLogin(
            base, login.accessToken, login.userId, login.login, login.displayName, login.role,
            login.agencyId, login.agencyName, login.agencyNumber, login.deviceId, OperatingMode.SERVER,
        )
        "Bearer ${login.accessToken}"
    }

    private fun <T> await(read: () -> T?): T {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(20)
        }
        error("timeout")
    }

    @Test
    fun payDriverPeriodThenReverse() {
        val bearer = loginManager()
        val driverId = runBlocking {
            val driver = api.createDriver(bearer, CreateDriverRequestDto("moto", "senha123", "Moto", pixKey = "moto@pix.com"))
            val target = "\"targetDriverId\":\"${driver.id}\",\"driverId\":\"${driver.id}\","
            listOf("RECEIVE_AT_AGENCY", "ASSIGN_TO_DRIVER", "DELIVERY_CONFERENCE").forEachIndexed { i, type ->
                api.syncOperation(bearer, SyncOperationRequestDto("op$i", type, "{$target\"packageCode\":\"BR1\"}"))
            }
            driver.id
        }
        val vm = ManagementPaymentsViewModel(repo, prefs)
        fun driverRow() = vm.uiState.value.dashboard?.drivers?.firstOrNull { it.driverId == driverId }
        val row = await { driverRow() }
        assertEquals(195L, row.unpaidCents)
        val period = vm.uiState.value.dashboard!!.period
        vm.processClosedPeriodPayment(driverId, period, "PIX")
        assertEquals("Pagamento registrado (PIX).", await { vm.payMessage.value })
        assertEquals(195L, await { driverRow()?.takeIf { it.paidCents > 0 } }.paidCents)
        vm.reverseClosedPeriodPayment(driverId, period)
        assertEquals("Pagamento desfeito — valor voltou para a pagar.", await { vm.payMessage.value })
        assertEquals(0L, await { driverRow()?.takeIf { it.paidCents == 0L } }.paidCents)
        vm.reverseClosedPeriodPayment(driverId, period)
        assertEquals("Não há pagamento para desfazer neste período.", await { vm.payMessage.value })
    }

    /** Client-side formula check blocks invalid formulas; a valid config is previewed, saved and read back. */
    @Test
    fun dsFormulaValidationAndSaveRoundTrip() {
        val check = DsConfigUiState(formula = "S / (S + F) * 100", testS = "97", testF = "3").formulaCheck
        assertEquals(DsFormula.Result.Value(97.0), check)
        assertTrue(DsFormula.evaluate("S / (S + ", DsFormula.Counts(1, 1)) is DsFormula.Result.Error)
        assertEquals(DsFormula.Result.Value(null), DsFormula.evaluate("S / F", DsFormula.Counts(1, 0)))
        loginManager()
        val vm = DsConfigViewModel(repo)
        await { vm.state.value.preview }
        vm.onFormulaChange("S / (S + F + ")
        var saved = false
        vm.save { saved = true }
        assertTrue(vm.state.value.isError)
        vm.onFormulaChange("S / (S + F + P) * 100")
        vm.onModeChange("DIAS")
        vm.save { saved = true }
        await { saved.takeIf { it } }
        val reloaded = DsConfigViewModel(repo)
        assertEquals("S / (S + F + P) * 100" to "90", await { reloaded.state.value.takeIf { !it.isLoading } }.let { it.formula to it.lengthText })
    }

    @Test
    fun deliverySettingsSaveRoundTrip() {
        loginManager()
        val vm = DeliverySettingsViewModel(DeliverySettingsRepository(prefs))
        await { vm.state.value.takeIf { !it.isLoading } }
        vm.setRequireCpf(false)
        await { vm.state.value.takeIf { !it.isBusy && it.message.isNotBlank() } }
        val reloaded = DeliverySettingsViewModel(DeliverySettingsRepository(prefs))
        assertEquals(false, await { reloaded.state.value.takeIf { !it.isLoading } }.settings.requireRecipientCpf)
    }
}
