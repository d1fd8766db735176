package br.com.obnomex.logistica.ui.scan

import android.os.Looper
import java.time.Duration
import androidx.test.core.app.ApplicationProvider
import br.com.obnomex.logistica.LogisticaApp
import br.com.obnomex.logistica.StubBackendRule
import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.domain.custody.ScanMode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Runs the main looper (viewModelScope, its delays) until [done] holds; Room and HTTP run on their own threads. */
internal fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}

/** A gerência session on a new agency of the stand-in backend, mirrored to Room as the app does at login. */
internal fun LogisticaApp.signUpGerencia(): StoredSession = runBlocking {
    authRepository.signupCreateAgency("ana", "segredo1", "Ana Souza", "Centro", "ana@example.com").also {
        packageRepository.applyLoggedSession(it.userId, it.displayName, it.role, it.deviceId, it.agencyId, it.agencyNumber)
    }
}

@RunWith(RobolectricTestRunner::class)
class ScanFlowTest {
    @get:Rule
    val stub = StubBackendRule()

    private val app get() = ApplicationProvider.getApplicationContext<LogisticaApp>()

    private fun scan(mode: ScanMode) =
        ScanViewModel.Factory(app.packageRepository, app, app.syncRepository, app.receiveSessionPrefs)
            .create(ScanViewModel::class.java).also { it.setMode(mode) }

    @Test
    fun hubReceiveIsGatedThenReceivedFinalizedAndDriversCalled() {
        val session = app.signUpGerencia()
        val vm = scan(ScanMode.HUB_BIP)
        vm.openManualEntry()
        vm.onManualCode("47123456789")
        idleUntil { vm.uiState.value.manualError != null }
        assertEquals("Pagamento pendente. Pague o Pix para liberar a bipagem.", vm.uiState.value.manualError)

        stub.backend.setBillingStatus(session.agencyNumber, "ACTIVE")
        vm.onManualCode("47123456789")
        idleUntil { vm.uiState.value.sessionAcceptedCount == 1 }
        assertEquals(listOf("47123456789"), vm.uiState.value.receiveItems.map { it.code })
        // Queued and pushed by the sync the receive requests.
        idleUntil { stub.backend.packagesOf(session.agencyNumber).isNotEmpty() }

        vm.requestFinalize()
        var left = false
        vm.confirmFinalize(onDone = {})
        idleUntil { vm.uiState.value.showCallDriversAfterFinalize }
        vm.confirmCallDriversAndGoHome(onDone = { left = true })
        idleUntil { left }
        assertEquals("Motoristas avisados: 1 pacote(s).", vm.uiState.value.callDriversMessage)
    }

    @Test
    fun deliveryCheckIsRefusedAndManualEntryRejectsANonIdCode() {
        app.signUpGerencia()
        val vm = scan(ScanMode.DELIVERY_CHECK)
        vm.onManualCode("ABC-123")
        idleUntil { vm.uiState.value.manualError != null }
        assertEquals("Código auxiliar não aceito", vm.uiState.value.manualError)
        vm.onManualCode("47123456789")
        idleUntil { vm.uiState.value.manualError == "Use a tela Entregar." }
        assertTrue(vm.uiState.value.isError)
    }
}
