/*
 * Checks route planning from a driver's session in MainActivity. After Home settles, the test
 * confirms that the Planejar rota entry is absent and sets the screen state directly. It then
 * loads the demo stops, generates profiles, picks Econômica and saves, finding each button by its
 * content description. Finally it takes the PlanRouteViewModel from the activity and compares the
 * selected route with DemoStops: the same stops, a shorter path from the depot, and a saved ACTIVE
 * plan for the driver in the chosen order.
 */
package br.com.obnomex.logistica.ui.routing

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import br.com.obnomex.logistica.LogisticaApp
import br.com.obnomex.logistica.MainActivity
import br.com.obnomex.logistica.Screen
import br.com.obnomex.logistica.StubBackendRule
import br.com.obnomex.logistica.domain.routing.DemoStops
import br.com.obnomex.logistica.domain.routing.Haversine
import br.com.obnomex.logistica.domain.routing.StopPoint
import br.com.obnomex.logistica.setScreen
import br.com.obnomex.logistica.signInDriver
import br.com.obnomex.logistica.signInManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A driver opens PlanRoute in MainActivity (hidden from Home while route planning is off), loads the demo stops and saves the optimized order. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h900dp")
class PlanRouteTest {
    private val server = StubBackendRule()
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    /**
     * A getter, so the context is fetched on each use rather than when the test class is built.
     */
    private val app get() = ApplicationProvider.getApplicationContext<LogisticaApp>()

    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun demoStopsComeOutInOptimizedOrderAndAreSaved() {
        val driver = server.signInDriver(server.signInManager())
        lateinit var activity: MainActivity
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Início").fetchSemanticsNodes().isNotEmpty() && activity.screen.value == Screen.Home }
        // The driver's Home offers it only with BuildConfig.ENABLE_ROUTE_PLANNING, false as shipped.
        waitFor("Devolução")
        assertTrue(compose.onAllNodesWithText("Planejar rota").fetchSemanticsNodes().isEmpty())
        // Home offers no entry for PlanRoute, so the screen state is set directly, on the UI
        // thread.
        compose.runOnUiThread { activity.screen.setScreen(Screen.PlanRoute) }
        waitFor("Planejar rota")
        compose.onNodeWithContentDescription("Carregar pontos demo").performClick()
        compose.onNodeWithContentDescription("Gerar perfis de rota").performClick()
        waitFor("Escolha um perfil de rota")
        compose.onNodeWithContentDescription("Perfil Econômica").performClick()
        waitFor("Ordem de entrega")
        compose.onNodeWithContentDescription("Salvar plano").performClick()
        waitFor("Plano salvo")

        // ViewModelProvider returns a PlanRouteViewModel already held in the activity's store and
        // uses the Factory only when none is there, so uiState can carry the route the clicks
        // above produced.
        val vm = ViewModelProvider(activity, PlanRouteViewModel.Factory(app))[PlanRouteViewModel::class.java]
        val stops = DemoStops.mangueirinhaSampleStops()
        val route = vm.uiState.value.selected!!
        // Sums great-circle km from the depot through each stop in turn, with no leg back: depot,
        // A, B gives d(depot, A) + d(A, B).
        fun length(order: List<StopPoint>) =
            (listOf(DemoStops.mangueirinhaDepot) + order).zipWithNext { a, b -> Haversine.distanceKm(a, b) }.sum()
        // The sorted ids must match, so the optimized route is a reordering of the demo stops,
        // with no stop lost or added.
        assertEquals(stops.map { it.id }.sorted(), route.orderedStops.map { it.id }.sorted())
        // Strictly shorter: a route left in the demo order would fail.
        assertTrue(length(route.orderedStops) < length(stops))
        runBlocking {
            val saved = app.database.plannedRouteDao().findById(vm.uiState.value.savedRouteId!!)!!
            assertEquals(driver.userId to "ACTIVE", saved.driverId to saved.status)
            assertEquals(route.orderedStops.map { it.label }, app.database.plannedRouteDao().listStops(saved.id).map { it.label })
        }
    }
}
