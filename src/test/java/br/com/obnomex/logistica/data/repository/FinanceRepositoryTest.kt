/*
 * Builds FinanceRepository over in-memory Room DAOs and SessionPrefs. The first test writes ledger
 * rows through recordDeliveryEarnings, undoes them with reverseDeliveryEarnings and reads the
 * results back from ledgerDao. The second test calls buildDriverFinance directly on a hand-built
 * ledger with a fixed clock, so it stores no rows.
 */
package br.com.obnomex.logistica.data.repository

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import br.com.obnomex.logistica.data.local.LogisticaDatabase
import br.com.obnomex.logistica.data.local.entity.LedgerEntryEntity
import br.com.obnomex.logistica.data.local.entity.PayConfigEntity
import br.com.obnomex.logistica.data.prefs.SessionPrefs
import br.com.obnomex.logistica.domain.finance.AgencyPayConfig
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FinanceRepositoryTest {
    /**
     * allowMainThreadQueries lets DAO calls run on the test thread, which Robolectric treats as
     * the main thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(
        ApplicationProvider.getApplicationContext(),
        LogisticaDatabase::class.java,
    ).allowMainThreadQueries().build()
    private val repo = FinanceRepository(
        db.payConfigDao(), db.ledgerDao(), db.pnrCaseDao(), db.localUserDao(),
        db.packageDao(), db.packageEventDao(), SessionPrefs(ApplicationProvider.getApplicationContext()),
    )

    @After fun close() = db.close()

    /** Local rows carry the server's operation ids, a replay adds nothing, a cancel removes both. */
    @Test
    fun deliveryEarningsFollowServerOperationIds() = runBlocking {
        db.payConfigDao().upsert(
            PayConfigEntity("ag", 260, 30, 980, 300, 15, 10, "QUINZENA", 1, 0),
        )
        // Both calls carry operation id op1, from which the row ids op1_earn and op1_pnr are
        // derived; the key set below staying at two is what shows that the replay added nothing.
        repeat(2) { repo.recordDeliveryEarnings("ag", "d1", "p1", "BR1", "op1", 1_000L) }
        val rows = db.ledgerDao().listByAgency("ag").associateBy { it.operationId }
        assertEquals(setOf("op1_earn", "op1_pnr"), rows.keys)
        assertEquals("DELIVERY_EARNING" to 300L, rows.getValue("op1_earn").let { it.entryType to it.amountCents })
        assertEquals("PNR_RESERVE" to 15L, rows.getValue("op1_pnr").let { it.entryType to it.amountCents })
        // The driver id for p1 is read back from the delivery rows; once they are reversed, none
        // remains and the lookup returns null.
        assertEquals("d1", repo.findDeliveryDriverId("p1"))
        repo.reverseDeliveryEarnings("p1")
        assertTrue(db.ledgerDao().listByAgency("ag").isEmpty())
        assertNull(repo.findDeliveryDriverId("p1"))
    }

    /** Current period nets earnings minus reserve; the closed period paid in full reads as paid. */
    @Test
    fun driverFinanceSplitsCurrentAndPreviousPeriod() {
        val zone = ZoneId.of("America/Sao_Paulo")
        // now is 20 March and inPrevious is 10 March, so the entries fall on either side of the 15
        // March end carried by the payment key below.
        val now = ZonedDateTime.of(2025, 3, 20, 12, 0, 0, 0, zone).toInstant().toEpochMilli()
        val inPrevious = ZonedDateTime.of(2025, 3, 10, 12, 0, 0, 0, zone).toInstant().toEpochMilli()
        fun entry(id: String, type: String, cents: Long, at: Long, pkg: String = id) =
            LedgerEntryEntity(id, "ag", "d1", pkg, pkg, type, cents, id, at)
        val ledger = listOf(
            entry("a", "DELIVERY_EARNING", 205, inPrevious),
            entry("b", "PNR_RESERVE", 10, inPrevious, pkg = "a"),
            entry("c", "DRIVER_PAYMENT", 195, inPrevious + 1, pkg = "period:2025-03-01:2025-03-15"),
            entry("d", "DELIVERY_EARNING", 205, now - 1),
            entry("e", "PNR_RESERVE", 10, now - 1, pkg = "d"),
        )
        // Worked through: the current period has earning d of 205 less reserve e of 10, which is
        // net 195 from one delivery. The closed 1 to 15 March period also owes 205 less 10, or
        // 195, and payment c, keyed to that period, pays exactly that, so isPaid holds.
        val snapshot = repo.buildDriverFinance("d1", ledger, emptyList(), AgencyPayConfig(), now)
        assertEquals(1, snapshot.current.confirmedDeliveryCount)
        assertEquals(195L, snapshot.current.expectedNetPaymentCents)
        val statement = snapshot.statement!!
        assertEquals(195L, statement.paidCents)
        assertTrue(statement.isPaid)
    }
}
