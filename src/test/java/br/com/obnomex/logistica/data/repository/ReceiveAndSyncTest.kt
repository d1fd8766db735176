/*
 * Drives the app's own AuthRepository, PackageRepository and SyncRepository against the stub
 * backend that StubBackendRule starts and points the app at. The new agency's session is handed to
 * packageRepository first. The same package code is then received under two operation ids, once
 * before and once after the backend's billing status changes.
 */
package br.com.obnomex.logistica.data.repository

import androidx.test.core.app.ApplicationProvider
import br.com.obnomex.logistica.LogisticaApp
import br.com.obnomex.logistica.StubBackendRule
import br.com.obnomex.logistica.domain.packageid.PackageCode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A gerência signed in through AuthRepository receives a package: refused while billing is unpaid, queued once ACTIVE. */
@RunWith(RobolectricTestRunner::class)
class ReceiveAndSyncTest {
    @get:Rule
    val server = StubBackendRule()

    private val app get() = ApplicationProvider.getApplicationContext<LogisticaApp>()

    @Test
    fun receiveIsGatedByBilling() = runBlocking {
        val s = app.authRepository.signupCreateAgency("ana", "segredo1", "Ana", "Agência Centro", "ana@example.com")
        app.packageRepository.applyLoggedSession(s.userId, s.displayName, s.role, s.deviceId, s.agencyId, s.agencyNumber)
        val code = PackageCode("4600012345")

        val refused = app.packageRepository.receiveAtAgency(code, "op-1", "MANUAL")
        assertEquals(ScanApplyResult.Rejected("Pagamento pendente. Pague o Pix para liberar a bipagem."), refused)
        // A refused scan leaves the sync queue empty.
        assertEquals(0, app.syncRepository.countUnsynced())

        // Only the backend changes here; nothing in the app is updated before the second attempt.
        server.backend.setBillingStatus(s.agencyNumber, "ACTIVE")
        assertTrue(app.packageRepository.receiveAtAgency(code, "op-2", "MANUAL") is ScanApplyResult.Created)
        assertEquals("RECEIVE_AT_AGENCY", app.database.syncOperationDao().findByOperationId("op-2")?.type)
    }
}
