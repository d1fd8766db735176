/*
 * Each test signs in, sets the Room session through HubDrive.use, and seeds packages through the
 * repositories. It then launches MainActivity and checks messages, the current screen, and the
 * package rows in Room and in the stub. The 320dp width set below is the one HubDrive needs for
 * dialogs with text fields to let Compose go idle.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import br.com.obnomex.logistica.Screen
import br.com.obnomex.logistica.StubBackendRule
import br.com.obnomex.logistica.domain.packageid.PackageCode
import br.com.obnomex.logistica.signInDriver
import br.com.obnomex.logistica.signInManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Through MainActivity: the driver's custody review and the gerência's hub audit. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h900dp")
class CustodyAuditTest {
    private val server = StubBackendRule()
    private val compose = createEmptyComposeRule()
    private val hub = HubDrive(compose)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    @Test
    fun driverReviewCountsOnlyCodesOnTheRoute() {
        val m = server.signInManager()
        // use must come before any repository call, since those read the Room session it sets.
        hub.use(m)
        hub.receive("4600070001")
        // Switches the Room session to the driver, so the assignment below goes to that driver.
        hub.use(server.signInDriver(m))
        runBlocking { hub.app.packageRepository.assignToCurrentDriver(PackageCode("4600070001")) }
        hub.launch("Conferir custódia")
        hub.click("Conferir custódia")
        hub.waitFor("1 sob sua responsabilidade", substring = true)
        hub.click("Auditoria")
        hub.manual("4600070001")
        hub.waitFor("4600070001  ·  ok")
        hub.waitFor("1 ok nesta auditoria", substring = true)
        // Lets the scanner's 700 ms flash run out so the next manual entry is taken.
        hub.idleFor(800)
        // A code not on the driver's route is rejected and leaves the ok count at 1.
        hub.manual("4600070099")
        hub.waitFor("Não está na sua rota.")
        hub.waitFor("1 ok nesta auditoria", substring = true)
    }

    @Test
    fun hubAuditCountsLooksUpCancelsDeliveryAndRemoves() {
        val m = server.signInManager()
        hub.use(m)
        val driverId = hub.driver(m)
        hub.receive("4600070011", "4600070012", "4600070013")
        hub.deliverBy(driverId, "4600070013")
        hub.launch("Mais")
        hub.click("Mais")
        hub.click("Auditoria")
        assertEquals(Screen.HubAudit, hub.activity.screen.value)
        // 0013 was delivered, so only 0011 and 0012 wait at the agency.
        hub.waitFor("2 pacotes aguardando")
        hub.click("Iniciar conferência")
        hub.manual("4600070011")
        hub.waitFor("1 de 2 pacotes")
        hub.click("Finalizar conferência")

        hub.type("Código do pacote", "4600070013")
        hub.click("Consultar")
        hub.waitFor("Estado: ENTREGUE")
        hub.click("Voltar entrega para aguardando")
        hub.clickInDialog("Voltar para aguardando")
        hub.waitFor("Entrega cancelada — pacote voltou para o motorista.")
        hub.waitFor("Custódia: Com motorista")
        val back = runBlocking { hub.app.packageRepository.findPackageByCode("4600070013") }!!
        // Cancelling the delivery puts the package back in driver custody, with the same driver as
        // custodian.
        assertEquals(listOf("EM_CUSTODIA_DO_MOTORISTA", driverId), listOf(back.state, back.currentCustodianId))

        hub.type("Código do pacote", "4600070011")
        hub.click("Consultar")
        hub.waitFor("Custódia: Na agência")
        hub.click("Excluir do inventário")
        hub.clickInDialog("Excluir do inventário")
        hub.waitFor("saiu do estoque da agência", substring = true)
        hub.waitFor("1 pacotes aguardando")
        // The exclusion reaches the stub only through a later sync, so this polls. The stub's
        // values keep their quotes in their string form, hence the quoted literals.
        compose.waitUntil(15_000) {
            server.backend.packagesOf(m.agencyNumber).find { it["code"].toString() == "\"4600070011\"" }
                ?.get("state").toString() == "\"EXCLUIDO_DA_AGENCIA\""
        }
    }
}
