/*
 * Runs LogisticaDatabase DAO queries against a real database file. One test inserts packages in
 * agency custody, driver custody and delivered, checks which query returns each, then checks that
 * a reused code throws. The other test inserts sync operations in three statuses and checks the
 * queue queries before and after failed delivery conferences are requeued. Every test builds a new
 * database on the same file name, so the cleanup after each test keeps rows out of the next.
 */
package br.com.obnomex.logistica.data.local

import android.app.Application
import android.database.sqlite.SQLiteConstraintException
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import br.com.obnomex.logistica.data.local.entity.PackageEntity
import br.com.obnomex.logistica.data.local.entity.SyncOperationEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LogisticaDatabaseTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    // A file database: Room creates the schema and checks the stored identity hash on open.
    private val db = Room.databaseBuilder(context, LogisticaDatabase::class.java, "room-test.db").build()

    @After
    fun close() {
        db.close()
        // Closing first releases the file before deleteDatabase removes it.
        context.deleteDatabase("room-test.db")
    }

    /**
     * The code is always CODE- plus the id, which the findByCode checks rely on; the last three
     * values are the same for every row.
     */
    private fun pkg(id: String, state: String, type: String, custodian: String?) =
        PackageEntity(id, "CODE-$id", state, type, custodian, 1, 1_000, 2_000)

    @Test
    fun packageAndCustodyQueriesFollowState() = runBlocking {
        val dao = db.packageDao()
        dao.insert(pkg("a", "RECEBIDO_NA_AGENCIA", "AGENCY", "agency-1"))
        dao.insert(pkg("d", "EM_CUSTODIA_DO_MOTORISTA", "DRIVER", "driver-1"))
        dao.insert(pkg("e", "ENTREGUE", "NONE", null))

        assertEquals("d", dao.findByCode("CODE-d")?.id)
        // Each count is 1: only a has AGENCY custody and only d has DRIVER custody, while e, with
        // NONE and no custodian, falls in neither.
        assertEquals(1, dao.observeAgencyCustodyCount().first())
        assertEquals(1, dao.observeDriversCustodyCount().first())
        assertEquals(listOf("d"), dao.observeDriverPackages("driver-1").first().map { it.id })
        // Hub pending takes both custody rows but not the delivered e; it is compared as a set, so
        // order is not part of the check.
        assertEquals(setOf("a", "d"), dao.observeHubPendingPackages().first().map { it.id }.toSet())
        assertEquals(listOf("e"), dao.observeDeliveredPackages().first().map { it.id })
        // receiveAtAgency relies on a second row with the same code failing, not replacing.
        assertThrows(SQLiteConstraintException::class.java) {
            runBlocking { dao.insert(pkg("a2", "RECEBIDO_NA_AGENCIA", "AGENCY", "agency-1").copy(code = "CODE-a")) }
        }
        // The failed insert leaves the existing row for CODE-a in place.
        assertEquals("a", dao.findByCode("CODE-a")?.id)
    }

    @Test
    fun syncQueueListsOnlyUnsyncedOperations() = runBlocking {
        val dao = db.syncOperationDao()
        dao.insert(SyncOperationEntity("1", "op-1", "REMOVE_FROM_AGENCY", "{\"packageCode\":\"X\"}", "PENDING", 10))
        dao.insert(SyncOperationEntity("2", "op-2", "DELIVERY_CONFERENCE", "{}", "SYNCED", 20))
        dao.insert(SyncOperationEntity("3", "op-3", "DELIVERY_CONFERENCE", "{}", "FAILED_RETRYABLE", 30))

        // Only the PENDING row counts as unsynced here; the SYNCED and FAILED_RETRYABLE rows are
        // both left out.
        assertEquals(listOf("op-1"), dao.listUnsynced().map { it.operationId })
        assertEquals(listOf("{\"packageCode\":\"X\"}"), dao.listPendingRemovePayloads())
        assertEquals("2", dao.findByOperationId("op-2")?.id)
        dao.requeueFailedDeliveryConference()
        // After the requeue, the FAILED_RETRYABLE delivery conference is listed as pending, after
        // op-1.
        assertEquals(listOf("op-1", "op-3"), dao.listPending().map { it.operationId })
    }
}
