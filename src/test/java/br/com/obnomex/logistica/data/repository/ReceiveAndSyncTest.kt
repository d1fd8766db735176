package br.com.obnomex.logistica.data.repository

import androidx.test.core.app.ApplicationProvider
import br.com.obnomex.logistica.LogisticaApp
import br.com.obnomex.logistica.StubBackendRule
import br.com.obnomex.logistica.domain.packageid.PackageCode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A gerência signed in through AuthRepository receives a package; sync pushes it and pulls it back. */
@RunWith(RobolectricTestRunner::class)
class ReceiveAndSyncTest {
    @get:Rule
    val server = StubBackendRule()

    private val app get() = ApplicationProvider.getApplicationContext<LogisticaApp>()

    @Test
    fun receiveIsGatedQueuedPushedAndPulled() = runBlocking {
        val s = app.authRepository.signupCreateAgency("ana", "segredo1", "Ana", "Agência Centro", "ana@example.com")
        app.packageRepository.applyLoggedSession(s.userId, s.displayName, s.role, s.deviceId, s.agencyId, s.agencyNumber)
        val code = PackageCode("4600012345")

        val refused = app.packageRepository.receiveAtAgency(code, "op-1", "MANUAL")
        assertEquals(ScanApplyResult.Rejected("Pagamento pendente. Pague o Pix para liberar a bipagem."), refused)
        assertEquals(0, app.syncRepository.countUnsynced())

        server.backend.setBillingStatus(s.agencyNumber, "ACTIVE")
        assertTrue(app.packageRepository.receiveAtAgency(code, "op-2", "MANUAL") is ScanApplyResult.Created)
        assertEquals("RECEIVE_AT_AGENCY", app.database.syncOperationDao().findByOperationId("op-2")?.type)

        // The app pushes the queue by itself as soon as it fills; a forced run finds nothing left.
        assertNull(app.syncRepository.syncIfOnline(force = true).error)
        assertEquals(0, app.syncRepository.countUnsynced())
        val onServer = server.backend.packagesOf(s.agencyNumber).single()
        assertEquals("\"4600012345\"", onServer["code"].toString())
        assertEquals("RECEBIDO_NA_AGENCIA", app.database.packageDao().findByCode(code.value)?.state)
    }
}
