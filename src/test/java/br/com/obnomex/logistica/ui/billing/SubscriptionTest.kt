package br.com.obnomex.logistica.ui.billing

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import br.com.obnomex.logistica.billing.PlayBillingManager
import br.com.obnomex.logistica.data.local.LogisticaDatabase
import br.com.obnomex.logistica.data.prefs.SessionPrefs
import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.data.repository.AuthRepository
import br.com.obnomex.logistica.data.repository.BillingRepository
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.backend.StubBackend

/** Job 4 through BillingViewModel (as its Factory is fed) against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SubscriptionTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val backend = StubBackend()
    private val baseUrl = backend.start().also { System.setProperty("logistica.apiBaseUrl", it) }
    private val db = Room.inMemoryDatabaseBuilder(ctx, LogisticaDatabase::class.java).allowMainThreadQueries().build()
    private val prefs = SessionPrefs(ctx)
    private val session: StoredSession = runBlocking {
        AuthRepository(prefs, db.localUserDao()).signupCreateAgency("gerente", "segredo1", "Gerente", "Agência Teste")
    }
    init {
        // Robolectric's default network lacks the internet capability NetworkUtils.isOnline looks for.
        val cm = ctx.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private val vm = BillingViewModel.Factory(BillingRepository(prefs, ctx), PlayBillingManager(ctx) {})
        .create(BillingViewModel::class.java)

    @After fun stop() {
        backend.stop()
        db.close()
        System.clearProperty("logistica.apiBaseUrl")
    }

    /** Runs the main looper (and its clock) until the state meets [until]. */
    private fun await(until: (SubscriptionUiState) -> Boolean): SubscriptionUiState {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (until(vm.uiState.value)) return vm.uiState.value
            Thread.sleep(10)
        }
        throw AssertionError("state never met: ${vm.uiState.value}")
    }

    @Test
    fun paywallPixChargeAndAccessOnlyAfterAgencyIsActive() {
        vm.checkStatus(session)
        var state = await { !it.busy && it.status.isNotEmpty() }
        assertEquals("PENDING_PAYMENT", state.status)
        assertTrue(state.isError)
        assertFalse(state.hasCommercialAccess)

        vm.generatePixCharge(session)
        state = await { !it.busy && it.pixPaymentId != null }
        assertEquals("PENDING", state.pixStatus)
        assertTrue(state.pixCopiaCola!!.startsWith("000201"))
        assertEquals("R$ 98,99", state.pixAmountLabel)

        // A paid charge alone grants nothing: the re-check still reads the agency unpaid.
        vm.onPixCopied(session)
        assertTrue(vm.uiState.value.isPollingPayment)
        backend.setPixChargeStatus(state.pixPaymentId!!, "PAID")
        state = await { it.pixStatus == "PAID" && !it.busy && !it.isPollingPayment }
        assertFalse(state.hasCommercialAccess)

        backend.setBillingStatus(session.agencyNumber, "ACTIVE")
        vm.checkStatus(session)
        assertTrue(await { !it.busy && it.status == "ACTIVE" }.hasCommercialAccess)
    }

    /** Seats above the limit are charged by Pix; at or under the limit nothing is asked; the portal URL is base + path. */
    @Test
    fun seatUpgradeAndPortal() {
        vm.checkStatus(session)
        await { !it.busy && it.status.isNotEmpty() }
        vm.requestSeatUpgrade(session)
        assertEquals("Aumente a quantidade de motoristas acima do limite atual.", vm.uiState.value.message)

        vm.adjustSelectedSeats(1)
        assertEquals(10.0, vm.uiState.value.extraDriversCost, 0.001)
        assertEquals(108.99, vm.uiState.value.projectedMonthly, 0.001)
        vm.requestSeatUpgrade(session)
        val state = await { !it.busy && it.pixCopiaCola != null }
        assertEquals("R$ 10,00", state.pixAmountLabel)
        assertEquals(2, state.driverSeatLimit)

        vm.openPixPortal(session)
        val url = await { it.portalUrlToOpen != null }.portalUrlToOpen!!
        assertTrue(url, url.startsWith("$baseUrl/billing/?t="))
        vm.consumePortalUrl()
        assertEquals(null, vm.uiState.value.portalUrlToOpen)
    }
}
