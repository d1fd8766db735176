package br.com.obnomex.logistica

import android.Manifest
import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.location.LocationManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

/** Auth through MainActivity against the stand-in backend; a tall screen keeps every button in view. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h900dp")
class AuthFlowTest {
    private val compose = createEmptyComposeRule()
    private val server = StubBackendRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(server).around(compose)

    private val app get() = ApplicationProvider.getApplicationContext<LogisticaApp>()
    private lateinit var activity: MainActivity

    /** Opens the app and waits for the first-run server check, which keeps the buttons disabled. */
    private fun launch() = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }.also {
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText("servidor", substring = true) or hasText("escolha o usuário", substring = true))
                .fetchSemanticsNodes().isNotEmpty()
        }
    }

    private fun type(label: String, text: String) =
        compose.onNode(hasText(label) and hasSetTextAction()).performTextReplacement(text)

    /** Waits for the button first: the server check the Auth screen reruns may hold it back for a moment. */
    private fun click(text: String) {
        waitFor(text)
        compose.onNodeWithText(text).performClick()
    }

    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun createAgencyThenLogInWithIt() {
        launch()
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
        waitFor("Ana Souza") // the saved profile of the new agency
        click("Ana Souza")
        click("Entrar") // an empty password is refused
        waitFor("Login e senha (mín. 6 caracteres) são obrigatórios.")
        type("Senha", "errada99")
        click("Entrar")
        waitFor("Agência, login ou senha inválidos.")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        type("Senha", "segredo1")
        click("Entrar")
        // Fetching nodes lets the main looper run while waiting for the Auth screen to go.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Esqueci a senha").fetchSemanticsNodes().isEmpty() }
        val session = runBlocking { app.sessionPrefs.sessionFlow.first() }!!
        assertEquals("ana", session.login)
        assertEquals(screenAfterAuth(session), activity.screen.value)
    }

    /** First-run check on an empty server; then the gerência logs out (Perfil) and back in by fingerprint. */
    @Test
    fun firstRunCheckThenLogoutAndBiometricLogin() {
        launch().use { waitFor("Primeiro acesso no servidor: crie a Gerência.") }
        val manager = server.signInManager()
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        waitFor("Perfil")
        click("Perfil")
        click("Sair")
        waitFor("Informe o número da agência e escolha o usuário.")
        assertEquals(null, runBlocking { app.sessionPrefs.sessionFlow.first() })
        click("Entrar com digital")
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Entrar").fetchSemanticsNodes(); ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Esqueci a senha").fetchSemanticsNodes().isEmpty() }
        assertEquals(manager.userId, runBlocking { app.sessionPrefs.sessionFlow.first() }?.userId)
        assertEquals(Screen.Home, activity.screen.value)
        // The saved profile's token is held in its token store only, not in the profiles JSON of plain preferences.
        app.getSharedPreferences("secure_profile_tokens", Context.MODE_PRIVATE).edit().clear().commit()
        assertEquals("", runBlocking { app.sessionPrefs.listSavedProfiles() }.single { it.userId == manager.userId }.cachedAccessToken)
    }
}
