/*
 * Checks the arithmetic of DriverEarningsCalculator.fromLedgerTotals, and parseDeliveryMeta on
 * delivery JSON and on broken input.
 */
package br.com.obnomex.logistica.domain.finance

import org.junit.Assert.assertEquals
import org.junit.Test

class DriverEarningsCalculatorTest {
    @Test
    fun netIsGrossLessReserveLessPnrTheReserveCannotCover() {
        val b = DriverEarningsCalculator.fromLedgerTotals(
            DriverEarningsLedgerTotals(
                confirmedDeliveryCount = 4,
                grossEarningsCents = 4 * 205L,
                periodReserveContributionCents = 4 * 10L,
                reserveContributedCents = 40L,
                reserveUsedByOccurrencesCents = 100L,
            ),
        )
        // Four deliveries at 205 make 820. The reserve used, 100, exceeds the 40 contributed by
        // 60, and that 60 is deducted on top of the 40 reserve.
        assertEquals(820L - 40L - 60L, b.expectedNetPaymentCents)
        assertEquals(60L, b.reserveDeficitCents)
        assertEquals(205L, b.uniformEarningPerDeliveryCents)
        assertEquals(
            listOf(820L to false, 40L to true, 40L to false, 100L to true),
            b.breakdownLines.map { it.amountCents to it.isDebit },
        )
    }

    @Test
    fun deliveryMetaReadsTheRecipientBesideTheDeliveryOtherKeys() {
        assertEquals(
            "Maria" to "12345678900",
            parseDeliveryMeta("""{"recipientName":"Maria","recipientCpf":"12345678900","reason":"x","source":"HUB_MANUAL"}"""),
        )
        // Malformed JSON gives a pair of nulls instead of throwing.
        assertEquals(null to null, parseDeliveryMeta("{not json"))
    }
}
