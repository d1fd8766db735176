/*
 * Tests the scan screen in two ways. The first test uses MainActivity, first as a manager and then
 * as a driver of the same agency, and relaunches the activity between the two sessions. It covers
 * hub receive by manual code, finalizing and calling drivers, then the driver assuming the package
 * from the alert and returning it, with waitForState checking each stored state. The second test
 * builds ScanViewModel from its Factory and runs one package through the modes that Home does not
 * open.
 */
package br.com.obnomex.logistica.ui.scan

import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import br.com.obnomex.logistica.LogisticaApp
import br.com.obnomex.logistica.MainActivity
import br.com.obnomex.logistica.Screen
import br.com.obnomex.logistica.StubBackendRule
import br.com.obnomex.logistica.domain.custody.ScanMode
import br.com.obnomex.logistica.signInDriver
import br.com.obnomex.logistica.signInManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Scanning through MainActivity (320dp wide: a wider Robolectric window never idles with a text field in a dialog): hub receive session, finalize, call drivers; the driver assumes from the call. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h900dp")
class ScanFlowTest {
    private val compose = createEmptyComposeRule()
    private val server = StubBackendRule()

    /**
     * Although compose is declared first, the chain still makes the backend the outer rule.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    private val app get() = ApplicationProvider.getApplicationContext<LogisticaApp>()
    private lateinit var activity: MainActivity

    /**
     * Matches substrings, so a wait can target part of a longer message.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * The query's node list is discarded; the wait ends only when the activity's screen state
     * equals target.
     */
    private fun waitForScreen(target: Screen) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText("x").fetchSemanticsNodes()
        activity.screen.value == target
    }

    /**
     * A background pull that ran across the local write may have put the server's older copy back until the next
     * sync, forced here off the main thread (a running sync needs it).
     */
    private fun waitForState(code: String, state: String) {
        Thread { runBlocking { app.syncRepository.syncIfOnline(force = true) } }.start()
        compose.waitUntil(15_000) {
            compose.onAllNodesWithText("x").fetchSemanticsNodes()
            runBlocking { app.packageRepository.findPackageByCode(code) }?.state == state
        }
    }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * Opens the manual entry dialog and waits for it. The field is matched by its text together
     * with a set-text action, which keeps the match on the editable node rather than other text
     * reading ID do Pacote. The code then replaces the field's content, and Processar submits it.
     */
    private fun typeCode(code: String) {
        compose.onNodeWithContentDescription("Digitar código manualmente").performClick()
        waitFor("Adicionar manualmente")
        compose.onNode(hasText("ID do Pacote") and hasSetTextAction()).performTextReplacement(code)
        click("Processar")
    }

    @Test
    fun hubReceiveFinalizeCallDriversThenDriverAssumes() {
        val code = "47100000001"
        val manager = server.signInManager()
        var scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        waitFor("Receber pacotes")
        click("Receber pacotes")
        waitForScreen(Screen.Scan(ScanMode.HUB_BIP))
        typeCode(code)
        waitFor("1 recebido nesta sessão")
        click("Finalizar recebimento")
        waitFor("Foi recebido 1 pacote nesta sessão")
        click("Sim")
        waitFor("Chamar motoristas?")
        click("Sim")
        waitForScreen(Screen.Home)
        // Home can return before the push reaches the server, so this waits until the backend
        // lists a package for the agency before the session is replaced.
        compose.waitUntil(10_000) { server.backend.packagesOf(manager.agencyNumber).isNotEmpty() }
        scenario.close()

        server.signInDriver(manager)
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        waitFor("A agência chamou: 1 pacote(s) para buscar.")
        click("Assumir")
        waitForScreen(Screen.Scan(ScanMode.ASSUME_CUSTODY))
        typeCode(code)
        waitFor("1 pacote(s) assumido(s) nesta sessão")
        click("Finalizar")
        waitForScreen(Screen.Home)
        waitForState(code, "EM_CUSTODIA_DO_MOTORISTA")
        click("Devolução")
        waitForScreen(Screen.Scan(ScanMode.RETURN_TO_AGENCY))
        typeCode(code)
        waitFor("Pacote voltou à agência")
        waitForState(code, "DEVOLVIDO_AGENCIA")
        scenario.close()
    }

    /** The modes Home does not open, each on its own repository operation, through the screen's ViewModel. */
    @Test
    fun otherModesApplyTheirOperation() {
        val code = "47100000002"
        val s = server.signInManager()
        // Sets the manager session in the repository directly, because no activity or sign-in
        // screen is involved.
        runBlocking { app.packageRepository.applyLoggedSession(s.userId, s.displayName, s.role, s.deviceId, s.agencyId, s.agencyNumber) }
        val vm = ScanViewModel.Factory(app.packageRepository, app, app.syncRepository, app.receiveSessionPrefs)
            .create(ScanViewModel::class.java)
        // Sets the mode, submits the code and idles the main looper until the call settles, then
        // returns the state. The condition reads as (!isBusy && lastCode == raw) || manualError !=
        // null, so either an accepted code or an error ends the wait.
        fun scan(mode: ScanMode, raw: String): ScanUiState {
            vm.setMode(mode)
            vm.onManualCode(raw)
            compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); vm.uiState.value.run { !isBusy && lastCode == raw || manualError != null } }
            return vm.uiState.value
        }
        // Order matters: each scan acts on the state left by the one before it, from
        // RECEBIDO_NA_AGENCIA after this receive to ENTREGUE after the hub confirms delivery.
        assertEquals("Pacote recebido na agência.", scan(ScanMode.RECEIVE_AT_AGENCY, code).lastMessage)
        assertEquals("Pacote $code — estado RECEBIDO_NA_AGENCIA", scan(ScanMode.IDENTIFY, code).manualError)
        assertEquals("Código auxiliar não aceito", scan(ScanMode.IDENTIFY, "AB-12").manualError)
        assertEquals("Use a tela Entregar.", scan(ScanMode.DELIVERY_CHECK, code).manualError)
        assertEquals("Pacote já bipado — já está no hub.", scan(ScanMode.HUB_BIP, code).manualError)
        scan(ScanMode.HUB_CONFIRM_DELIVERY, code)
        assertEquals("ENTREGUE", runBlocking { app.packageRepository.findPackageByCode(code) }?.state)
    }
}
