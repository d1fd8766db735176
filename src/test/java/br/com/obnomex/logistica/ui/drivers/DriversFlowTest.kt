/*
 * Walks the manager's driver screen in MainActivity against StubBackendRule's backend. One driver
 * is created through authRepository first; the UI then tries two refused sign-ups, creates a
 * second driver, moves it between the active and inactive lists, deletes it, and saves the
 * manager's own e-mail. The end state is read back through authRepository.
 */
package br.com.obnomex.logistica.ui.drivers

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import br.com.obnomex.logistica.LogisticaApp
import br.com.obnomex.logistica.MainActivity
import br.com.obnomex.logistica.Screen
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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class DriversFlowTest {
    private val server = StubBackendRule()
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    private val app get() = ApplicationProvider.getApplicationContext<LogisticaApp>()
    private lateinit var activity: MainActivity

    /**
     * Exact text match with a 15 s limit.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun waitGone(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * index picks among editable fields with the same label; the manager's own e-mail field is the
     * second E-mail field, index 1.
     */
    private fun type(label: String, text: String, index: Int = 0) =
        compose.onAllNodes(hasText(label) and hasSetTextAction())[index].performTextReplacement(text)

    /** From Home → Mais → Motoristas: create (refusals first), deactivate, reactivate, purge; save my e-mail. */
    @Test
    fun createActivateDeactivatePurgeAndMyEmail() {
        val manager = server.signInManager()
        // This driver exists before launch, so the list has an entry to wait for and the
        // duplicate-login refusal below has a login to collide with.
        runBlocking { app.authRepository.createDriver(manager, "joao", "senha123", "João Lima") }
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        waitFor("Agência ${manager.agencyNumber}")
        click("Mais")
        click("Motoristas")
        waitFor("João Lima")
        assertEquals(Screen.Drivers, activity.screen.value)

        type("Login", "ana")
        // Five characters, one under the minimum of six, so the form refuses.
        type("Senha (mín. 6)", "12345")
        click("Cadastrar")
        waitFor("Login e senha (mín. 6) obrigatórios.")
        type("Login", "joao")
        type("Senha (mín. 6)", "senha123")
        click("Cadastrar")
        waitFor("Login já existe.")
        // Only Login is retyped; the password field still holds senha123 from the previous
        // attempt.
        type("Login", "ana")
        type("Nome", "Ana Reis")
        type("E-mail", "ana@example.com")
        click("Cadastrar")
        // Each action's message is cleared by the reload that follows it, so the list is awaited instead.
        waitFor("Login: ana")

        // With two active drivers there are two Desativar buttons; the second is taken as the new
        // driver's, and waitGone confirms it left the active list.
        compose.onAllNodesWithText("Desativar")[1].performClick()
        waitGone("Login: ana")
        click("Inativos")
        waitFor("Login: ana")
        click("Reativar")
        // Reactivating the new driver empties the inactive list.
        waitFor("Nenhum motorista.")
        click("Ativos")
        waitFor("Login: ana")
        compose.onAllNodesWithText("Desativar")[1].performClick()
        waitGone("Login: ana")
        click("Inativos")
        waitFor("Login: ana")
        // Deleting from the inactive list removes the new driver, so listDrivers returns only the
        // first one.
        click("Excluir")
        waitFor("Nenhum motorista.")
        assertEquals(listOf("joao"), runBlocking { app.authRepository.listDrivers(manager) }.map { it.login })

        type("E-mail", "Gerente@Example.com", index = 1)
        click("Salvar e-mail")
        waitFor("E-mail de recuperação salvo. Ele recebe lembrete da agência e reset de senha.")
        // Typed in mixed case, the saved e-mail comes back lower-cased; first takes the address
        // from the returned pair.
        assertEquals("gerente@example.com", runBlocking { app.authRepository.getMyEmail(manager) }.first)
    }
}
