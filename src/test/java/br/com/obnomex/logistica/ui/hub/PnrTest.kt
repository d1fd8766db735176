/*
 * Runs the PNR flow through MainActivity against the in-memory backend of StubBackendRule. A
 * manager session, set through HubDrive, receives a package, has a driver deliver it and pushes
 * that with a forced sync, then opens and confirms a case on the Ocorrências screen. The test
 * checks the backend ledger for a single PNR_DEBIT, the case under Registradas, and that once the
 * package is pulled back as PNR_CONFIRMADA, a driver session gets a Rejected result when it tries
 * to assume it.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import br.com.obnomex.logistica.data.repository.ScanApplyResult
import br.com.obnomex.logistica.StubBackendRule
import br.com.obnomex.logistica.domain.packageid.PackageCode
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

/** Through MainActivity: the gerência opens a PNR case on a delivered package and confirms it; a driver can then not assume it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h900dp")
class PnrTest {
    private val server = StubBackendRule()
    private val compose = createEmptyComposeRule()
    private val hub = HubDrive(compose)

    /**
     * RuleChain starts the backend before the compose rule and stops it after, so every screen
     * step has a running server.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    @Test
    fun openThenConfirmDebitsTheDriver() {
        val m = server.signInManager()
        hub.use(m)
        val driverId = hub.driver(m)
        hub.receive("4600090001")
        hub.deliverBy(driverId, "4600090001")
        // The delivery must be on the server before the case is searched there; asserting a null
        // error fails the test here instead of at a later wait.
        assertNull(runBlocking { hub.app.syncRepository.syncIfOnline(force = true) }.error)
        hub.launch("Mais")
        hub.click("Mais")
        hub.click("Ocorrências")
        hub.type("Código do pacote", "4600090001")
        hub.click("Buscar")
        hub.waitFor("Responsável: João Lima")
        hub.waitFor("Recebedor: Maria Souza")
        hub.type("Descrição", "Cliente diz que não recebeu")
        hub.type("Valor do produto (R$)", "150,00")
        hub.click("Registrar abertura de PNR")
        hub.waitFor("PNR: OPEN", substring = true)
        hub.click("Confirmar ocorrência (desconto)")
        hub.waitFor("Etapa 1 · Buscar entrega")
        // Ledger fields are JSON elements, so a string prints with its quotes and a number without
        // them: the typed 150,00 reais must arrive as 15000 cents.
        val debit = server.backend.ledgerOf(m.agencyNumber).single { it["entryType"].toString() == "\"PNR_DEBIT\"" }
        assertEquals(listOf("\"$driverId\"", "15000"), listOf(debit["driverId"].toString(), debit["amountCents"].toString()))

        hub.click("Registradas")
        hub.waitFor("Status: CONFIRMED")
        hub.waitFor("Extravio: Cliente diz que não recebeu")

        // The package stays with its case: a driver's device, which pulls it fresh, can no longer assume it.
        runBlocking { hub.app.database.packageDao().deleteById(hub.app.packageRepository.findPackageByCode("4600090001")!!.id) }
        // The sync runs on its own thread, as in ScanFlowTest.waitForState, which leaves the main
        // thread to the waitUntil polling while the sync works.
        Thread { runBlocking { hub.app.syncRepository.syncIfOnline(force = true) } }.start()
        compose.waitUntil(15_000) {
            compose.onAllNodesWithText("x").fetchSemanticsNodes()
            runBlocking { hub.app.packageRepository.findPackageByCode("4600090001") }?.state == "PNR_CONFIRMADA"
        }
        hub.use(m.copy(userId = driverId, role = "MOTORISTA"))
        assertEquals(
            ScanApplyResult.Rejected("Pacote em PNR — não pode ser assumido."),
            runBlocking { hub.app.packageRepository.assignToCurrentDriver(PackageCode("4600090001")) },
        )
    }
}
