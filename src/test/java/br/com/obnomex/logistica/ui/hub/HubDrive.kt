package br.com.obnomex.logistica.ui.hub

import android.Manifest
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import br.com.obnomex.logistica.LogisticaApp
import br.com.obnomex.logistica.MainActivity
import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.data.repository.ScanApplyResult
import br.com.obnomex.logistica.domain.packageid.PackageCode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Seeds packages through the app's repositories and drives MainActivity's Compose UI for the hub tests. The tests run
 * on a 320dp-wide screen: wider, a dialog holding a text field (manual entry, assign) never lets Compose go idle
 * under Robolectric.
 */
class HubDrive(val compose: ComposeTestRule) {
    val app: LogisticaApp get() = ApplicationProvider.getApplicationContext()
    lateinit var activity: MainActivity

    /** Puts [s] in the Room session the repositories read (MainActivity does the same when it starts). */
    fun use(s: StoredSession) = runBlocking {
        app.packageRepository.applyLoggedSession(s.userId, s.displayName, s.role, s.deviceId, s.agencyId, s.agencyNumber)
    }

    fun receive(vararg codes: String) = runBlocking {
        // Every code must be newly created; "rx-" plus the code gives each receipt its own id.
        codes.forEach { assertTrue(app.packageRepository.receiveAtAgency(PackageCode(it), "rx-$it", "MANUAL") is ScanApplyResult.Created) }
        // On the server before the next background pull, which may drop a row received while it ran.
        app.syncRepository.syncIfOnline(force = true)
    }

    fun driver(m: StoredSession, login: String = "joao", name: String = "João Lima") =
        runBlocking { app.authRepository.createDriver(m, login, "senha123", name).id }

    /** The gerência puts [code] on [driverId]'s route, then writes it off at the hub as delivered by that driver. */
    fun deliverBy(driverId: String, code: String) = runBlocking {
        assertTrue(app.packageRepository.assignToDriverForGerencia(code, driverId) is ScanApplyResult.Created)
        // One package must be recorded as delivered, with a recipient name and a CPF.
        assertEquals(1, app.packageRepository.hubRecordDeliveryConference(listOf(code), "Maria Souza", "52998224725"))
    }

    /** Starts MainActivity with the camera granted (the scanners need it) and waits for [text]. */
    fun launch(text: String) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        waitFor(text)
    }

    /**
     * On timeout the failure lists every text on screen to make the miss easy to diagnose.
     */
    fun waitFor(text: String, substring: Boolean = false) = try {
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        // An empty substring matches every node that carries text.
        throw AssertionError("\"$text\" not shown; on screen: " + compose.onAllNodes(hasText("", substring = true))
            .fetchSemanticsNodes().mapNotNull { it.config.getOrNull(SemanticsProperties.Text) }.flatten(), e)
    }

    /** Lets the main looper's clock run on (the scanners' 700 ms flash is a delay on the main thread). */
    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun waitGone(text: String, substring: Boolean = false) =
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isEmpty() }

    /** Clicks the button [text] (inside [within] when given), scrolling it into view first. */
    fun click(text: String, within: SemanticsMatcher? = null) {
        // Without [within], the third term repeats hasClickAction and leaves the matcher
        // unchanged.
        val node = hasText(text) and hasClickAction() and (within?.let { hasAnyAncestor(it) } ?: hasClickAction())
        // A button not yet composed in a lazy list is scrolled into existence through the first
        // scrollable container.
        if (compose.onAllNodes(node).fetchSemanticsNodes().isEmpty()) {
            compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(node)
        }
        // Scrolling is skipped when it fails, as it does when the node has no scrollable parent.
        compose.onNode(node).apply { runCatching { performScrollTo() } }.performClick()
    }

    fun clickInDialog(text: String) = click(text, isDialog())

    fun type(label: String, text: String) = compose.onNode(hasText(label) and hasSetTextAction()).performTextReplacement(text)

    /** Opens the scanner's manual entry, types [code] and processes it. */
    fun manual(code: String) {
        // The icon that opens manual entry is matched by its content description.
        compose.onNode(hasContentDescription("Digitar código manualmente")).performClick()
        type("ID do Pacote", code)
        clickInDialog("Processar")
    }
}
