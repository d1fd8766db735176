/*
 * Seeds four packages through HubDrive: two left at the agency, one assigned, one delivered. On
 * the inventory screen the test searches, filters, cancels a delivery, assigns, releases and
 * excludes packages, and opens a timeline, checking UI messages and the Room rows. A background
 * pull may briefly restore the server's older copy of a package, so every state check after a
 * write goes through assertSettles.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import br.com.obnomex.logistica.StubBackendRule
import br.com.obnomex.logistica.signInManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Through MainActivity: the agency's inventory grouped by custody, with every row action. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h900dp")
class HubInventoryTest {
    private val server = StubBackendRule()
    private val compose = createEmptyComposeRule()
    private val hub = HubDrive(compose)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    /**
     * Matches the nodes that show the code; passed to click as the ancestor, it picks that row's
     * button.
     */
    private fun row(code: String) = hasText(code)
    /**
     * Reads the package's state and custodian type from Room; the non-null assertion fails if the
     * code is unknown.
     */
    private fun state(code: String) = runBlocking { hub.app.packageRepository.findPackageByCode(code) }!!
        .let { listOf(it.state, it.currentCustodianType) }

    /**
     * Waits for [code] to reach [expected]: a background pull that ran across the local write may have put the
     * server's older copy back until the next sync, forced here off the main thread (a running sync needs it).
     */
    private fun assertSettles(expected: List<String>, code: String) {
        // The forced sync runs on its own thread because it needs the main looper, which the test
        // thread drives inside waitUntil.
        Thread { runBlocking { hub.app.syncRepository.syncIfOnline(force = true) } }.start()
        // Fetching nodes lets the main looper run while the state is polled; a timeout is
        // swallowed so the assert below reports the actual mismatch.
        runCatching { compose.waitUntil(15_000) { compose.onAllNodes(row(code)).fetchSemanticsNodes(); state(code) == expected } }
        assertEquals(expected, state(code))
    }

    @Test
    fun groupsFiltersSearchesAndActsOnPackages() {
        val m = server.signInManager()
        hub.use(m)
        val driverId = hub.driver(m)
        // 0001 stays at the agency, 0002 goes to the driver, 0003 is delivered by the driver and
        // 0004 waits to be excluded.
        hub.receive("4600080001", "4600080002", "4600080003", "4600080004")
        runBlocking { hub.app.packageRepository.assignToDriverForGerencia("4600080002", driverId) }
        hub.deliverBy(driverId, "4600080003")
        hub.launch("Estoque da agência")
        hub.click("Estoque da agência")
        hub.waitFor("João Lima (motorista)")
        hub.waitFor("Agência")

        // Searching part of the code, 80002, hides 0001; clearing the field brings the full list
        // back.
        hub.type("Buscar código", "80002")
        hub.waitGone("4600080001")
        hub.type("Buscar código", "")
        hub.click("Entregues")
        hub.waitFor("4600080003")
        // Restricting the match to 0003's row picks its Voltar button and no other.
        hub.click("Voltar", row("4600080003"))
        hub.clickInDialog("Cancelar entrega")
        hub.waitFor("Entrega cancelada — pacote voltou para o motorista.")
        assertSettles(listOf("EM_CUSTODIA_DO_MOTORISTA", "DRIVER"), "4600080003")
        hub.click("Todos")

        hub.click("Atribuir", row("4600080001"))
        hub.click("João Lima")
        hub.clickInDialog("Atribuir")
        hub.waitFor("Pacote 4600080001 colocado na rota de João Lima.")
        hub.click("Liberar", row("4600080002"))
        hub.clickInDialog("Confirmar")
        hub.waitFor("Custódia removida do motorista", substring = true)
        assertSettles(listOf("DEVOLVIDO_AGENCIA", "AGENCY"), "4600080002")
        hub.click("Excluir", row("4600080004"))
        hub.clickInDialog("Excluir")
        hub.waitFor("saiu do estoque da agência", substring = true)
        hub.waitGone("4600080004")

        hub.click("4600080001")
        hub.waitFor("Cronologia · 4600080001")
        // The timeline of 0001 holds the custody transfer made by the assignment above.
        hub.waitFor("TRANSFERENCIA_CUSTODIA")
        hub.waitFor("RECEBIDO_NA_AGENCIA → EM_CUSTODIA_DO_MOTORISTA")
        hub.clickInDialog("Fechar")
        hub.waitGone("Cronologia · 4600080001")
    }

    /** Two drivers whose names differ only in case keep a group each, so neither one's packages drop out. */
    @Test
    fun driversWithTheSameNameKeepTheirOwnGroups() {
        val m = server.signInManager()
        hub.use(m)
        val first = hub.driver(m)
        // The second driver's name differs from the first only in case.
        val second = hub.driver(m, login = "joao2", name = "joão lima")
        hub.receive("4600080011", "4600080012")
        runBlocking {
            hub.app.packageRepository.assignToDriverForGerencia("4600080011", first)
            hub.app.packageRepository.assignToDriverForGerencia("4600080012", second)
        }
        hub.launch("Estoque da agência")
        hub.click("Estoque da agência")
        // Both packages showing means neither driver's group hid the other's.
        hub.waitFor("4600080011")
        hub.waitFor("4600080012")
    }
}
