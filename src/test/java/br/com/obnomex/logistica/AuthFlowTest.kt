package br.com.obnomex.logistica

import android.Manifest
import android.location.LocationManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Auth through MainActivity against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class AuthFlowTest {
    private val backend = StubBackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    private val app get() = compose.activity.application as LogisticaApp

    private fun type(label: String, text: String) =
        compose.onNode(hasText(label) and hasSetTextAction()).performTextReplacement(text)

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun grantRequiredAccess() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
    }

    @Test
    fun createAgencyThenLogInWithItReachesScreenAfterAuth() {
        click("Criar agência")
        type("E-mail da agência", "ana@example.com")
        click("Próximo")
        type("Seu nome", "Ana Souza")
        type("Usuário (login)", "ana")
        type("Senha", "segredo1")
        type("Confirmar senha", "segredo1")
        click("Próximo")
        compose.onNode(isToggleable()).performClick()
        click("Criar agência e entrar")
        // Without location and notifications the app asks for them; leaving there logs out.
        waitFor("Permissões necessárias")
        click("Sair")
        waitFor("Número da agência")
        grantRequiredAccess()
        click("Continuar") // the agency number of the new agency is already filled in
        type("Senha", "segredo1")
        click("Entrar")
        compose.waitUntil(10_000) { compose.activity.screen.value != Screen.Auth }
        val session = runBlocking { app.sessionPrefs.sessionFlow.first() }!!
        assertEquals("ana", session.login)
        assertEquals(screenAfterAuth(session), compose.activity.screen.value)
    }

    @Test
    fun emptyLoginAndWrongPasswordAreRefused() {
        val agency = runBlocking {
            app.authRepository.signupCreateAgency("ana", "segredo1", "Ana Souza", "Centro", "ana@example.com")
                .also { app.authRepository.logout() }.agencyNumber
        }
        type("Número da agência", agency)
        click("Continuar")
        click("Entrar")
        waitFor("Login e senha (mín. 6 caracteres) são obrigatórios.")
        type("Login", "ana")
        type("Senha", "errada99")
        click("Entrar")
        waitFor("Agência, login ou senha inválidos.")
        assertEquals(Screen.Auth, compose.activity.screen.value)
    }
}
