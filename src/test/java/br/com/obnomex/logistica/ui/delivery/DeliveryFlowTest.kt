/*
 * Runs one end-to-end delivery scenario through MainActivity against StubBackendRule's backend.
 * The manager receives three packages and writes one off at the hub with a recipient and a reason;
 * a driver then delivers one from their list and one assumed as off-route, with a recipient and a
 * simulated GPS fix. Waits advance the main looper's clock, forced syncs run on an IO coroutine,
 * and outcomes are read from the local repository.
 */
package br.com.obnomex.logistica.ui.delivery

import android.location.Location
import android.os.Looper
import java.time.Duration
import android.location.LocationManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import br.com.obnomex.logistica.LogisticaApp
import br.com.obnomex.logistica.MainActivity
import br.com.obnomex.logistica.Screen
import br.com.obnomex.logistica.StubBackendRule
import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.domain.packageid.PackageCode
import br.com.obnomex.logistica.signInDriver
import br.com.obnomex.logistica.signInManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Deliveries through MainActivity (320dp: wider, Robolectric never idles with a text field in a dialog). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h900dp")
class DeliveryFlowTest {
    private val compose = createEmptyComposeRule()
    private val server = StubBackendRule()

    /**
     * The backend rule wraps the compose rule, so the server is up before any activity launches
     * and stays up until compose tears down.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    private val app get() = ApplicationProvider.getApplicationContext<LogisticaApp>()
    private lateinit var activity: MainActivity

    /**
     * Returns the scenario so the test can close it, and captures the activity for waitForScreen.
     */
    private fun launch() = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }

    /** Runs the main looper's clock too: scan flashes (800 ms) and the success phase (900 ms) are viewModelScope delays. */
    private fun waitUntil(done: () -> Boolean) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        done()
    }

    private fun waitFor(text: String) = waitUntil { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun waitForScreen(target: Screen) = waitUntil { activity.screen.value == target }

    /**
     * Only a clickable node with exactly this text is taken, so a plain label with the same words
     * is ignored; onNode still fails on two clickable matches.
     */
    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    /**
     * Replaces the whole content of the editable node that carries the label text.
     */
    private fun type(label: String, text: String) = compose.onNode(hasText(label) and hasSetTextAction()).performTextReplacement(text)

    private fun openManualEntry() {
        compose.onNodeWithContentDescription("Digitar código manualmente").performClick()
        waitFor("Adicionar manualmente")
    }

    private fun fillRecipient() {
        type("Nome do recebedor", "Maria Souza")
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("52998224725") // CPF mask field
    }

    /** A forced sync off the main thread (it may need the main looper). */
    private fun syncNow() = CoroutineScope(Dispatchers.IO).async { app.syncRepository.syncIfOnline(true) }.let { waitUntil(it::isCompleted) }

    /**
     * Reads the package's state from the local repository; null when no package has that code.
     */
    private fun state(code: String) = runBlocking { app.packageRepository.findPackageByCode(code) }?.state

    private fun StoredSession.applyToRoom() = runBlocking {
        app.packageRepository.applyLoggedSession(userId, displayName, role, deviceId, agencyId, agencyNumber)
    }

    @Test
    fun hubWriteOffThenDriverDeliversWithRecipientAndLocation() {
        // Destructures the list through its first three components: a code for the hub write-off,
        // one to assign to the driver's list and one the driver will assume as off-route.
        val (hubCode, listCode, offRoute) = listOf("47200000001", "47200000002", "47200000003")
        val manager = server.signInManager().also { it.applyToRoom() }
        // All three are received under the manager's session before the app is launched.
        runBlocking { listOf(hubCode, listCode, offRoute).forEach { app.packageRepository.receiveAtAgency(PackageCode(it), "op-$it", "MANUAL") } }
        var scenario = launch()
        waitFor("Mais")
        click("Mais")
        click("Baixa manual")
        waitForScreen(Screen.HubDelivery)
        openManualEntry()
        type("ID do Pacote", hubCode)
        click("Processar")
        // The counter after the dot shows one package queued for the manual write-off.
        waitFor("Entrega manual · 1")
        click("Concluir")
        fillRecipient()
        type("Motivo", "Retirado no balcão")
        click("Revisar e confirmar")
        waitFor("Motivo: Retirado no balcão")
        click("Confirmar")
        waitForScreen(Screen.HubMore)
        assertEquals("ENTREGUE", state(hubCode))
        // Waits until the backend holds all three packages for the agency, so the pushes have
        // reached the server before the activity closes.
        compose.waitUntil(10_000) { server.backend.packagesOf(manager.agencyNumber).size == 3 }
        scenario.close()

        // Syncs queued under one session run with its token (they wait on one lock): let the
        // manager's finish before the driver signs in, and the driver's before the screen opens.
        syncNow()
        // The driver signs in under the manager's agency, and that session is applied to Room
        // before listCode is assigned to the current driver.
        server.signInDriver(manager).applyToRoom()
        runBlocking { app.packageRepository.assignToCurrentDriver(PackageCode(listCode)) }
        syncNow()
        // Turns GPS on and posts a fix stamped with the current time; its latitude -23.55 is what
        // the delivered event's metadata later shows as -23.5500000.
        shadowOf(app.getSystemService(LocationManager::class.java)).apply {
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = -23.55; longitude = -46.63; accuracy = 8f; time = System.currentTimeMillis()
            })
        }
        scenario = launch()
        waitFor("Entregar")
        click("Entregar")
        waitForScreen(Screen.Delivery)
        openManualEntry()
        click("Selecionar pacote da lista")
        waitFor(listCode)
        // Only listCode sits on the driver's list, so exactly one toggle row exists; onNode would
        // fail on more.
        compose.onNode(isToggleable()).performClick()
        click("Processar")
        waitFor("Entregar · 1")
        waitUntil { compose.onAllNodesWithText("Pacote neste endereço.").fetchSemanticsNodes().isEmpty() } // no reads under a flash
        openManualEntry()
        type("ID do Pacote", offRoute)
        click("Processar")
        // offRoute was never assigned to the driver, so processing it asks whether to assume it,
        // and assuming raises the count to 2.
        waitFor("Pacote fora da rota")
        click("Assumir")
        waitFor("Entregar · 2")
        syncNow() // a pull that began before the assume may put the agency's copy back until the next one
        waitUntil { state(offRoute) == "EM_CUSTODIA_DO_MOTORISTA" }
        click("Concluir")
        fillRecipient()
        click("Entregar")
        waitForScreen(Screen.Home)
        // Both packages must end ENTREGUE locally after the batch delivery.
        waitUntil { state(listCode) == "ENTREGUE" && state(offRoute) == "ENTREGUE" }
        // The last timeline event of the assumed package must hold the recipient CPF and the fix's
        // latitude, written with seven decimals, next to each other in its metadata JSON.
        val delivered = runBlocking { app.packageRepository.loadPackageTimeline(offRoute) }.last().metadataJson!!
        assertTrue(delivered, delivered.contains("\"recipientCpf\":\"52998224725\",\"latitude\":-23.5500000"))
        scenario.close()
    }
}
