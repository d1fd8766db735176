/*
 * Feeds AgencyFinanceCalculator.build hand-made ledger rows and package events for one driver, d1,
 * within 1 to 15 March 2024, and checks the dashboard's payment, delivery and success totals.
 */
package br.com.obnomex.logistica.domain.finance

import br.com.obnomex.logistica.data.local.entity.LedgerEntryEntity
import br.com.obnomex.logistica.data.local.entity.PackageEntity
import br.com.obnomex.logistica.data.local.entity.PackageEventEntity
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Test

class AgencyFinanceCalculatorTest {
    /**
     * Noon in São Paulo, so each timestamp falls well inside its calendar date in that zone.
     */
    private fun noon(date: String) =
        LocalDate.parse(date).atTime(12, 0).atZone(ZoneId.of("America/Sao_Paulo")).toInstant().toEpochMilli()

    private fun entry(id: String, type: String, packageId: String, cents: Long, at: String) =
        LedgerEntryEntity(id, "a1", "d1", packageId, "", type, cents, id, noon(at))

    @Test
    fun paymentBelongsToPeriodByItsKeyOrElseByCreationDate() {
        val period = FinancialPeriod(
            LocalDate.parse("2024-03-01"), LocalDate.parse("2024-03-15"), "1ª quinzena",
            isClosed = true, isInAnalysis = false, isFinalized = false,
        )
        val dashboard = AgencyFinanceCalculator.build(
            config = AgencyPayConfig(),
            period = period,
            nowEpochMs = noon("2024-03-20"),
            packages = emptyList(),
            events = emptyList(),
            ledger = listOf(
                entry("e1", "DELIVERY_EARNING", "p1", 205L, "2024-03-05"),
                entry("pay1", "DRIVER_PAYMENT", PeriodLedgerKeys.packageId(period), 100L, "2024-03-20"),
                entry("pay2", "DRIVER_PAYMENT", "period:2024-02-16:2024-02-29", 30L, "2024-03-02"),
                entry("pay3", "DRIVER_PAYMENT", "op-late", 50L, "2024-03-16"),
                entry("pay4", "DRIVER_PAYMENT", "op-in", 5L, "2024-03-15"),
            ),
            driverNames = mapOf("d1" to "Ana"),
        )
        // Worked: pay1 carries this period's key and counts, although it was made on 20 March.
        // pay2 carries the February key and is left out, although it was made on 2 March. pay3 has
        // no period key and falls on 16 March, outside the period. pay4, on 15 March, is inside.
        // So 100 + 5 = 105.
        assertEquals(105L, dashboard.totalDriverPaidCents)
        // Earnings of 205 less the 105 paid leave 100 unpaid.
        assertEquals(100L, dashboard.drivers.single().unpaidCents)
        assertEquals(1, dashboard.deliveredCount)
    }

    /** A package returned after its credited delivery counts once, as a success, for the agency as for its driver. */
    @Test
    fun creditedPackageReturnedAfterDeliveryIsNoFailure() {
        val period = FinancialPeriod(
            LocalDate.parse("2024-03-01"), LocalDate.parse("2024-03-15"), "1ª quinzena",
            isClosed = false, isInAnalysis = false, isFinalized = false,
        )
        val at = noon("2024-03-04")
        // The events are 10 minutes apart, so their order is fixed by time.
        fun event(type: String, state: String, minutes: Int) =
            PackageEventEntity(type, "p1", "BR1", type, null, state, "d1", "dev", type, at + minutes * 60_000L)
        val dashboard = AgencyFinanceCalculator.build(
            config = AgencyPayConfig(),
            period = period,
            nowEpochMs = noon("2024-03-10"),
            packages = listOf(PackageEntity("p1", "BR1", "DEVOLVIDO_AGENCIA", "AGENCY", null, 4, at, at)),
            events = listOf(
                event("RECEBIDO_NA_AGENCIA", "RECEBIDO_NA_AGENCIA", 0),
                event("TRANSFERENCIA_CUSTODIA", "EM_CUSTODIA_DO_MOTORISTA", 10),
                event("ENTREGA_CONFIRMADA", "ENTREGUE", 20),
                event("DEVOLUCAO_PARA_AGENCIA", "DEVOLVIDO_AGENCIA", 30),
            ),
            ledger = listOf(entry("e1", "DELIVERY_EARNING", "p1", 205L, "2024-03-04")),
            driverNames = mapOf("d1" to "Ana"),
        )
        // Although the package ends up returned to the agency, it counts once as delivered and not
        // as failed, which gives 1000 per mille.
        assertEquals(listOf(1, 0, 1000), listOf(dashboard.deliveredCount, dashboard.failedCount, dashboard.successRatePermille))
        assertEquals(dashboard.successRatePermille, dashboard.drivers.single().successRatePermille)
    }
}
