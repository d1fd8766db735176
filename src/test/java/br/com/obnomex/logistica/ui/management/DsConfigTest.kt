/*
 * Covers the DS formula screen and the evaluator behind it. The UI test builds counts on the stub
 * backend: of three received packages, one is delivered and one is assigned to the driver, and a
 * forced sync runs before the screen opens. It checks the preview under the default formula and
 * the one with pending packages, that an incomplete formula is refused on save, and that a valid
 * one is stored. formulaRules calls DsFormula.evaluate directly.
 */
package br.com.obnomex.logistica.ui.management

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import br.com.obnomex.logistica.StubBackendRule
import br.com.obnomex.logistica.domain.performance.DsFormula
import br.com.obnomex.logistica.signInManager
import br.com.obnomex.logistica.ui.hub.HubDrive
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The gerência opens "Fórmula do DS" from Mais, previews the formula on the agency's packages and saves it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h900dp")
class DsConfigTest {
    private val server = StubBackendRule()
    private val compose = createEmptyComposeRule()
    private val hub = HubDrive(compose)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    @Test
    fun previewShowsTheCountsAndDsThenSaves() {
        val m = server.signInManager()
        hub.use(m)
        val driverId = hub.driver(m)
        hub.receive("4600070001", "4600070002", "4600070003")
        hub.deliverBy(driverId, "4600070001")
        runBlocking { hub.app.packageRepository.assignToDriverForGerencia("4600070002", driverId) }
        runBlocking { hub.app.syncRepository.syncIfOnline(force = true) }
        hub.launch("Mais")
        hub.click("Mais")
        hub.click("Fórmula do DS")
        hub.waitFor("Dados reais: S 1 · F 0 · H 1 · P 1")
        hub.waitFor("DS: 100.0%")

        hub.click("Com pendentes")
        hub.click("Calcular com dados reais")
        // With S 1, F 0 and P 1, S / (S + F + P) * 100 gives 1 / 2 * 100 = 50.0.
        hub.waitFor("DS: 50.0%")

        hub.type("S / (S + F + P) * 100", "S / (S + ")
        hub.click("Salvar")
        // The tester shows the parser's message; the refused save shows it again below the preview button.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Fórmula incompleta.").fetchSemanticsNodes().size == 2 }
        hub.type("S / (S + ", "S / (S + F + P) * 100")
        hub.click("Salvar")
        hub.waitFor("Fórmula do DS")
        // Reads the config back through financeRepository, so the check does not rest on what the
        // screen shows.
        assertEquals("S / (S + F + P) * 100", runBlocking { hub.app.financeRepository.fetchDsConfig() }.formula)
    }

    /** The tester's value, a syntax error, and a division by zero read as an undefined rate. */
    @Test
    fun formulaRules() {
        assertEquals(DsFormula.Result.Value(97.0), DsFormula.evaluate(DsFormula.DEFAULT, DsFormula.Counts(97, 3)))
        assertTrue(DsFormula.evaluate("S / (S + ", DsFormula.Counts(1, 1)) is DsFormula.Result.Error)
        // A zero denominator yields Value(null), not an Error result.
        assertEquals(DsFormula.Result.Value(null), DsFormula.evaluate("S / F", DsFormula.Counts(1, 0)))
    }
}
