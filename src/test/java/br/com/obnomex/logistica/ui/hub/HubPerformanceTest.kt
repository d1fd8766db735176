/*
 * Checks the hub's driver ranking through MainActivity against the stub backend. Three drivers are
 * created; packages are then received, assigned and delivered or returned through the stub's sync
 * endpoint with the manager's bearer, so the ranking rests only on those operations. The test
 * switches the sort, opens one driver's detail and goes back, checking the order and the current
 * screen each time.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import br.com.obnomex.logistica.LogisticaApp
import br.com.obnomex.logistica.MainActivity
import br.com.obnomex.logistica.Screen
import br.com.obnomex.logistica.StubBackendRule
import br.com.obnomex.logistica.data.remote.ApiClientFactory
import br.com.obnomex.logistica.data.remote.SyncOperationRequestDto
import br.com.obnomex.logistica.signInManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h900dp")
class HubPerformanceTest {
    private val server = StubBackendRule()
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    private val app get() = ApplicationProvider.getApplicationContext<LogisticaApp>()
    private lateinit var activity: MainActivity

    /**
     * Waits up to 15 s until every given text is shown at the same time.
     */
    private fun waitFor(vararg texts: String) = compose.waitUntil(15_000) {
        texts.all { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Ana delivers 2 and returns 1, Bruno delivers 1, Caio nothing: ranked by deliveries, then by success
     * (a driver without a rate goes last); one driver's detail and back keep the order chosen.
     */
    @Test
    fun rankingSortsAndOpensOneDriver() {
        val manager = server.signInManager()
        val api = ApiClientFactory.create(manager.apiBaseUrl)
        runBlocking {
            val ids = listOf("ana" to "Ana Reis", "bruno" to "Bruno Dias", "caio" to "Caio Luz")
                .map { (login, name) -> app.authRepository.createDriver(manager, login, "senha123", name).id }
            // Gives each sync operation a distinct id; the four packages with three operations
            // each use op0 to op11.
            var n = 0
            suspend fun op(type: String, code: String, driver: String) = api.syncOperation(
                manager.bearer,
                SyncOperationRequestDto("op${n++}", type, """{"packageCode":"$code","targetDriverId":"$driver","driverId":"$driver"}"""),
            )
            // Three packages for the first driver, one for the second and none for the third.
            listOf("A1" to ids[0], "A2" to ids[0], "A3" to ids[0], "B1" to ids[1]).forEach { (code, driver) ->
                op("RECEIVE_AT_AGENCY", code, driver)
                op("ASSIGN_TO_DRIVER", code, driver)
                // A3 is returned instead of delivered, leaving the first driver with 2 deliveries
                // out of 3.
                op(if (code == "A3") "RETURN_TO_AGENCY" else "DELIVERY_CONFERENCE", code, driver)
            }
        }
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        waitFor("Agência ${manager.agencyNumber}")
        compose.onNodeWithText("Desempenho").performClick()
        // The default order is by deliveries: 2, then 1, then 0.
        waitFor("1. Ana Reis", "2. Bruno Dias", "3. Caio Luz")
        compose.onNodeWithText("Sucesso").performClick()
        // By success the second driver, at 1 of 1, passes the first at 2 of 3; the third has no
        // rate and stays last.
        waitFor("1. Bruno Dias", "2. Ana Reis", "3. Caio Luz")

        compose.onNodeWithText("1. Bruno Dias").performClick()
        waitFor("Bruno Dias", "bruno", "Entregues: 1 · Falhas: 0")
        // The detail screen is compared by class only, so whatever it carries does not affect the
        // check.
        assertEquals(Screen.HubDriverPerformance::class, activity.screen.value::class)
        compose.onNodeWithContentDescription("Voltar").performClick()
        // Back from the detail, the success order chosen before is kept.
        waitFor("1. Bruno Dias", "2. Ana Reis")
        assertEquals(Screen.HubPerformance, activity.screen.value)
    }
}
