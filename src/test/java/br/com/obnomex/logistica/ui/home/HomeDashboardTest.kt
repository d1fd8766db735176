/*
 * Drives both home screens through MainActivity: first the manager's hub home, then the driver's
 * home. The hub home is checked for its custody count, the call to drivers and the bottom-bar
 * navigation. The driver's home is checked for custody, a received payment and the agency's call.
 * Packages and assignments go through the stub's sync endpoint with the manager's bearer, the
 * payment through its payment endpoint, and one ledger entry is written straight into the stub's
 * state. The stub rule is the outer rule, so the backend is up before the Compose rule starts and
 * still up until after it ends.
 */
package br.com.obnomex.logistica.ui.home

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import br.com.obnomex.logistica.LogisticaApp
import br.com.obnomex.logistica.MainActivity
import br.com.obnomex.logistica.Screen
import br.com.obnomex.logistica.StubBackendRule
import br.com.obnomex.logistica.data.remote.ApiClientFactory
import br.com.obnomex.logistica.data.remote.CreateDriverPaymentRequestDto
import br.com.obnomex.logistica.data.remote.SyncOperationRequestDto
import br.com.obnomex.logistica.domain.finance.FinancialPeriodResolver
import br.com.obnomex.logistica.signInDriver
import br.com.obnomex.logistica.signInManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.Ledger
import stubs.backend.StubBackend
import stubs.backend.StubState
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h900dp")
class HomeDashboardTest {
    private val server = StubBackendRule()
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    private val app get() = ApplicationProvider.getApplicationContext<LogisticaApp>()
    private lateinit var activity: MainActivity

    /**
     * Polls for up to 15 s until a node with the text exists; with substring set, the text may be
     * part of a longer one.
     */
    private fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * Gerência sees the counts and calls the drivers; the driver then sees custody, the payment of the last
     * period and the call, and acknowledges it. Bottom bars lead to each profile.
     */
    @Test
    fun bothHomesWithPickupAlertAndAck() {
        val manager = server.signInManager()
        val api = ApiClientFactory.create(manager.apiBaseUrl)
        // Sends one sync operation to the stub as the manager; id is the operation id given to the
        // stub.
        fun op(id: String, type: String, payload: String) = runBlocking {
            api.syncOperation(manager.bearer, SyncOperationRequestDto(id, type, payload))
        }
        op("r1", "RECEIVE_AT_AGENCY", """{"packageCode":"BR1"}""")
        op("r2", "RECEIVE_AT_AGENCY", """{"packageCode":"BR2"}""")

        // onActivity keeps the activity so the test can read its current screen.
        val first = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        waitFor("Agência ${manager.agencyNumber}")
        // Fetching nodes lets the main looper run the home's first sync, which brings the packages into Room.
        compose.waitUntil(15_000) {
            // Both must hold at once: the button is shown and Room has both received packages, so
            // the count and the call below see two.
            compose.onAllNodesWithText("Chamar motoristas").fetchSemanticsNodes().isNotEmpty() &&
                runBlocking { app.syncRepository.localAgencyCustodyCount() } == 2
        }
        waitFor("2") // "Na agência", from api/hub/home-counts
        click("Chamar motoristas")
        waitFor("2 pacote(s) na agência. Avisar os motoristas para buscar?")
        click("Avisar")
        waitFor("Motoristas avisados: 2 pacote(s) na agência.", substring = true)
        click("Perfil")
        waitFor("Login: gerente")
        click("Início")
        click("Mais")
        waitFor("Fórmula do DS")
        assertEquals(Screen.HubMore, activity.screen.value)
        // The manager's activity is closed before the driver signs in.
        first.close()

        val driver = server.signInDriver(manager)
        // JSON fields naming the driver both as target and as driver, spliced into the assignment
        // payload.
        val target = """"targetDriverId":"${driver.userId}","driverId":"${driver.userId}""""
        op("a2", "ASSIGN_TO_DRIVER", """{$target,"packageCode":"BR2"}""")
        // An earning of the previous period, which the gerência pays.
        val previous = FinancialPeriodResolver.resolvePrevious()
        // The stub's private state field is read by reflection to add a ledger entry dated inside
        // the previous period.
        val state = StubBackend::class.java.getDeclaredField("state").apply { isAccessible = true }.get(server.backend) as StubState
        // Appends while holding the state object's monitor, so any stub code locking the same
        // object cannot interleave with the write.
        synchronized(state) {
            // Noon on the previous period's first day, in the zone given, converted to an instant
            // inside that period.
            val earnedAt = previous.start.atTime(12, 0).atZone(ZoneId.of("America/Sao_Paulo")).toInstant()
            // 500 cents is the amount the driver's home later shows as R$ 5,00.
            state.ledger += Ledger("old1", driver.agencyId, driver.userId, "pkg-old", "BR0", "DELIVERY_EARNING", 500, "old1_earn", earnedAt)
        }
        runBlocking {
            // Pays the previous period, whose start and end dates are sent as their ISO strings.
            api.createDriverPayment(manager.bearer, CreateDriverPaymentRequestDto(driver.userId, previous.start.toString(), previous.end.toString()))
        }

        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        waitFor("Olá, João")
        // Only BR2 was assigned to the driver, so custody is one package.
        waitFor("1 pacote sob sua custódia")
        waitFor("BR2")
        waitFor("Pagamento recebido", substring = true)
        waitFor("R$ 5,00", substring = true)
        // The call the manager sent for two packages is still pending for the driver.
        waitFor("A agência chamou: 2 pacote(s) para buscar.")
        click("OK")
        compose.waitUntil(15_000) {
            compose.onAllNodesWithText("A agência chamou", substring = true).fetchSemanticsNodes().isEmpty()
        }
        // After OK, the repository's pickup alert is null, so the acknowledgement reached the data
        // and not only the UI.
        assertNull(runBlocking { app.syncRepository.fetchHubPickupAlert() })
        click("Dispensar")
        compose.waitUntil(15_000) {
            compose.onAllNodesWithText("Pagamento recebido", substring = true).fetchSemanticsNodes().isEmpty()
        }
        click("Perfil")
        waitFor("Login: joao")
        assertEquals(Screen.DriverProfile, activity.screen.value)
        click("Sair")
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Login: joao").fetchSemanticsNodes().isEmpty() }
        // Signing out ends on the Auth screen.
        assertEquals(Screen.Auth, activity.screen.value)
    }
}
