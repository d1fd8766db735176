/*
 * Exercises the finance screens of MainActivity against StubBackendRule's backend, with data
 * seeded through authRepository or the API client before launch. The driver test edits the Pix key
 * and e-mail in the Ganhos tab and reads both back. The manager test opens a driver's card, copies
 * the Pix text, registers and reverses a payment, views reserves, then saves pay rules twice and
 * checks the cents the API returns.
 */
package br.com.obnomex.logistica.ui.finance

import android.content.ClipboardManager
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
import br.com.obnomex.logistica.StubBackendRule
import br.com.obnomex.logistica.data.remote.ApiClientFactory
import br.com.obnomex.logistica.domain.privacy.PrivacyMasks
import br.com.obnomex.logistica.seedDelivery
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

/** Driver finance and agency payments through MainActivity against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h900dp")
class FinanceFlowTest {
    private val compose = createEmptyComposeRule()
    private val server = StubBackendRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    private val app get() = ApplicationProvider.getApplicationContext<LogisticaApp>()

    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Exact text match unless substring is set.
     */
    private fun click(text: String, substring: Boolean = false) = compose.onNodeWithText(text, substring).performClick()

    private fun type(label: String, text: String) =
        compose.onNode(hasText(label) and hasSetTextAction()).performTextReplacement(text)

    /** The driver's earnings tab loads the saved Pix key and e-mail, and saves new ones on the server. */
    @Test
    fun driverChangesPixKeyAndEmail() {
        // The driver is signed in under a new manager and becomes the app's session; the key and
        // e-mail are saved before launch so the tab has values to load.
        val driver = server.signInDriver(server.signInManager())
        runBlocking {
            app.authRepository.updateMyPixKey(driver, "joao@pix.com")
            app.authRepository.updateMyEmail(driver, "joao@example.com")
        }
        ActivityScenario.launch(MainActivity::class.java)
        waitFor("Ganhos")
        click("Ganhos")
        waitFor(PrivacyMasks.maskEmail("joao@example.com")) // loaded after the key, so both are in
        click("Alterar")
        type("Chave PIX", "11999998888")
        click("Salvar")
        waitFor("Chave PIX salva.")
        type("E-mail", "joao.lima@example.com")
        click("Salvar e-mail")
        waitFor("E-mail salvo.")
        // Both edits are read back through authRepository, so they must have reached the server
        // and not only the screen.
        runBlocking {
            assertEquals("11999998888", app.authRepository.getMyPixKey(driver))
            assertEquals("joao.lima@example.com", app.authRepository.getMyEmail(driver).first)
        }
    }

    /** PayConfig (1 delivered, 1 returned: 50% success) → driver detail (copy Pix, pay, reverse) → reserves → pay rules saved on the server, also with a dot-decimal value. */
    @Test
    fun managerPaysAndReversesThenSeesReservesAndEditsRules() {
        val manager = server.signInManager()
        // A direct API client with the manager's bearer token seeds deliveries and later reads the
        // saved pay rules without the UI.
        val api = ApiClientFactory.create(manager.apiBaseUrl)
        seedDelivery(api, manager.bearer, "DELIVERY_CONFERENCE", "RETURN_TO_AGENCY")
        ActivityScenario.launch(MainActivity::class.java)
        waitFor("Ganhos")
        click("Ganhos")
        // One of two deliveries succeeded, shown as 50,0% with a decimal comma.
        waitFor("Taxa de sucesso 50,0% · 1 entregues")
        // Matches the driver's card by two parts of its text at once, the net label and the
        // amount.
        val card = hasText("Líquido", substring = true) and hasText("1,95", substring = true)
        compose.waitUntil(10_000) { compose.onAllNodes(card).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(card).performClick()
        waitFor("Registrar pagamento ·")
        click("Copiar PIX")
        // Copiar PIX puts text on the system clipboard; its first item is read, printed on
        // failure, and must include the driver's key and the given fragment.
        val pix = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(pix, pix.contains("moto@pix.com") && pix.contains("54041.95"))
        // Partial match, since the button label continues past the dot.
        click("Registrar pagamento ·", substring = true)
        click("Confirmar PIX")
        waitFor("Pagamento registrado (PIX).")
        // Reversing needs a second confirmation click.
        click("Desfazer pagamento registrado")
        click("Desfazer")
        waitFor("Pagamento desfeito")
        compose.onNodeWithContentDescription("Voltar").performClick()
        click("Reservas")
        waitFor("Reservas dos motoristas")
        waitFor("1 entregas pagas")
        compose.onNodeWithContentDescription("Voltar").performClick()
        click("Regras de pagamento")
        type("Valor do motorista por entrega (R$)", "3,00")
        click("Salvar regras")
        waitFor("Ganhos e pagamentos")
        // 3,00 typed with a comma is stored as 300 cents.
        assertEquals(300L, runBlocking { api.payRules(manager.bearer) }.deliveryEarningCents)
        // A dot before the cents, as numeric keyboards offer, is the decimal separator.
        click("Regras de pagamento")
        type("Valor do motorista por entrega (R$)", "3.50")
        click("Salvar regras")
        waitFor("Ganhos e pagamentos")
        // 3.50 is stored as 350 cents.
        assertEquals(350L, runBlocking { api.payRules(manager.bearer) }.deliveryEarningCents)
    }
}
