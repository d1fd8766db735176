/*
 * Tests the agency subscription two ways: through MainActivity with compose, where the current
 * screen is read from activity.screen, and directly through BillingViewModel, whose state is
 * awaited by advancing the main looper's clock. Sessions come from StubBackendRule helpers or
 * authRepository sign-up, and the tests set the backend's billing and Pix charge status themselves
 * to show that only an ACTIVE agency status opens Home.
 */
package br.com.obnomex.logistica.ui.billing

import android.Manifest
import android.location.LocationManager
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import br.com.obnomex.logistica.LogisticaApp
import br.com.obnomex.logistica.MainActivity
import br.com.obnomex.logistica.Screen
import br.com.obnomex.logistica.StubBackendRule
import br.com.obnomex.logistica.billing.PlayBillingManager
import br.com.obnomex.logistica.signInDriver
import br.com.obnomex.logistica.signInManager
import br.com.obnomex.logistica.data.prefs.StoredSession
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The subscription against the stand-in backend: through MainActivity, then the rules through BillingViewModel. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h900dp")
class SubscriptionTest {
    private val compose = createEmptyComposeRule()
    private val stub = StubBackendRule()

    /**
     * The backend rule is outermost: it is set up before the compose rule and torn down after it,
     * so the server is reachable for the activity's whole life.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    private val app get() = ApplicationProvider.getApplicationContext<LogisticaApp>()

    /** The DataStore outlives the test in this JVM: leave no session behind for the next class. */
    @After fun clearSession() = runBlocking { app.sessionPrefs.clearSessionKeepDevice() }

    private fun createAgency(): StoredSession = runBlocking {
        app.authRepository.signupCreateAgency("gerente", "segredo1", "Gerente", "Agência Teste")
    }

    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /** Fetching nodes lets the main looper run while waiting for the route. */
    private fun waitForScreen(activity: MainActivity, target: Screen) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText("Sair").fetchSemanticsNodes()
        activity.screen.value == target
    }

    /**
     * Scrolls the node into view before clicking; onNodeWithText matches the exact text and fails
     * if it is not unique.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun paywallPixChargeThenHomeOnceAgencyIsActive() {
        val session = createAgency()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        lateinit var activity: MainActivity
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        waitForScreen(activity, Screen.Home)
        // Sets the screen state directly instead of navigating to Subscription through the UI.
        activity.screen.value = Screen.Subscription
        waitFor("Gere o Pix abaixo para liberar a bipagem.")
        click("Abrir portal web do Pix")
        // Waits until the portal click has launched an outside activity; peek leaves the intent
        // recorded so nextStartedActivity below can take it.
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText("Sair").fetchSemanticsNodes()
            shadowOf(activity).peekNextStartedActivity() != null
        }
        val url = shadowOf(activity).nextStartedActivity.dataString!!
        // The portal link must start with the base URL in the logistica.apiBaseUrl system
        // property, then the billing path and its t query parameter; the URL is the failure
        // message.
        assertTrue(url, url.startsWith(System.getProperty("logistica.apiBaseUrl") + "/billing/?t="))
        click("Gerar Pix e liberar")
        waitFor("Copiar Pix e pagar")
        waitFor("00020126")
        // Generating the charge leaves the app on Subscription; only after the backend status is
        // set to ACTIVE and refreshed does it move to Home.
        assertEquals(Screen.Subscription, activity.screen.value)

        stub.backend.setBillingStatus(session.agencyNumber, "ACTIVE")
        click("Atualizar status")
        waitForScreen(activity, Screen.Home)
    }

    /** A driver of an unpaid agency is held on AgencyPaused; once the agency is active, a re-check opens Home. */
    @Test
    fun driverOfUnpaidAgencyIsPausedUntilActive() {
        // The manager is signed in with billing = null, which per the test's name leaves the
        // agency unpaid; the driver signed in next becomes the app's current session.
        val manager = stub.signInManager(billing = null)
        stub.signInDriver(manager)
        lateinit var activity: MainActivity
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        waitFor("Entregas")
        compose.onNodeWithText("Entregas").performClick()
        val retry = hasText("Verificar novamente") and isEnabled() // enabled once the status check answered
        compose.waitUntil(10_000) { compose.onAllNodes(retry).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(Screen.AgencyPaused, activity.screen.value)
        stub.backend.setBillingStatus(manager.agencyNumber, "ACTIVE")
        compose.onNode(retry).performClick()
        waitForScreen(activity, Screen.Home)
    }

    /**
     * Builds BillingViewModel without the activity, with a PlayBillingManager whose callback does
     * nothing, so the rules are checked on view-model state alone.
     */
    private fun vm() = BillingViewModel.Factory(app.billingRepository, PlayBillingManager(app) {})
        .create(BillingViewModel::class.java)

    /** Runs the main looper (and its clock) until the state meets [until]. */
    private fun BillingViewModel.await(until: (SubscriptionUiState) -> Boolean): SubscriptionUiState {
        // Each of up to 500 rounds advances the looper clock 100 ms and sleeps 10 ms, so up to 50
        // s of delayed work such as payment polling can run in about 5 s of sleeping.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (until(uiState.value)) return uiState.value
            Thread.sleep(10)
        }
        throw AssertionError("state never met: ${uiState.value}")
    }

    /** The charge is polled after the copy; a paid charge alone grants nothing until the agency's status does. */
    @Test
    fun paidChargeAloneGrantsNoAccess() {
        val session = createAgency()
        val vm = vm()
        vm.generatePixCharge(session)
        // The charge counts as created once busy is off and a payment id is set.
        var state = vm.await { !it.busy && it.pixPaymentId != null }
        assertEquals("PENDING", state.pixStatus)
        assertEquals("R$ 98,99", state.pixAmountLabel)
        // Copying the Pix text is what starts polling the charge.
        vm.onPixCopied(session)
        assertTrue(vm.uiState.value.isPollingPayment)
        stub.backend.setPixChargeStatus(state.pixPaymentId!!, "PAID")
        // Waits until polling has seen PAID and stopped on its own.
        state = vm.await { it.pixStatus == "PAID" && !it.busy && !it.isPollingPayment }
        assertEquals("PENDING_PAYMENT", state.status)
        assertFalse(state.hasCommercialAccess)
    }

    /** Seats above the limit are charged by Pix, at or under it nothing is asked. */
    @Test
    fun seatUpgrade() {
        val session = createAgency()
        val vm = vm()
        vm.checkStatus(session)
        vm.await { !it.busy && it.status.isNotEmpty() }
        // With the selection still at the current limit no charge is made; only a message comes
        // back.
        vm.requestSeatUpgrade(session)
        assertEquals("Aumente a quantidade de motoristas acima do limite atual.", vm.uiState.value.message)

        // Adding one seat: the projected 108.99 equals the 98.99 charged in
        // paidChargeAloneGrantsNoAccess plus the 10.00 for the added driver.
        vm.adjustSelectedSeats(1)
        assertEquals(10.0, vm.uiState.value.extraDriversCost, 0.001)
        assertEquals(108.99, vm.uiState.value.projectedMonthly, 0.001)
        vm.requestSeatUpgrade(session)
        // The upgrade charge covers only the added seat, R$ 10,00, and the state then reports a
        // seat limit of 2.
        val state = vm.await { !it.busy && it.pixCopiaCola != null }
        assertEquals("R$ 10,00", state.pixAmountLabel)
        assertEquals(2, state.driverSeatLimit)

    }
}
