/*
 * Checks HubInventoryFilterLogic on three packages that differ only in code, state and custody:
 * the status filter, where ALL accepts the agency package and DELIVERED only the ENTREGUE one,
 * then the free-text query, then summarize, which gives one count in each slot of the triple for
 * these three.
 */
package br.com.obnomex.logistica.domain.hub

import br.com.obnomex.logistica.data.local.entity.PackageEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class HubInventoryFilterLogicTest {
    private fun pkg(code: String, state: String, custody: String) =
        PackageEntity(code, code, state, custody, null, 1, 0, 0)

    @Test
    fun filterQueryAndSummaryRules() {
        val atAgency = pkg("BR123456789", "RECEBIDO_NA_AGENCIA", "AGENCY")
        val delivered = pkg("BR999", "ENTREGUE", "DRIVER")
        val awaiting = pkg("XYZ1", "PNR_EM_ANALISE", "NONE")

        assertTrue(HubInventoryFilterLogic.matches(atAgency, HubInventoryFilter.ALL))
        assertFalse(HubInventoryFilterLogic.matches(atAgency, HubInventoryFilter.DELIVERED))
        assertTrue(HubInventoryFilterLogic.matches(delivered, HubInventoryFilter.DELIVERED))

        // A query of only spaces counts as empty and matches; the padded lower-case " br1234 "
        // still finds BR123456789, so matching trims and ignores case.
        assertTrue(HubInventoryFilterLogic.matchesQuery(atAgency, "  "))
        assertTrue(HubInventoryFilterLogic.matchesQuery(atAgency, " br1234 "))
        assertFalse(HubInventoryFilterLogic.matchesQuery(awaiting, "BR"))

        assertEquals(Triple(1, 1, 1), HubInventoryFilterLogic.summarize(listOf(atAgency, delivered, awaiting)))
    }
}
