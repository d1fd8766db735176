package br.com.obnomex.logistica.domain.hub

import br.com.obnomex.logistica.data.local.entity.PackageEntity

/** Regras do inventário do hub: contadores por custódia, filtro e busca por código. */
object HubInventoryFilterLogic {

    /** (na agência, com motorista, aguardando) — o resto que não é AGENCY nem DRIVER aguarda. */
    fun summarize(packages: List<PackageEntity>): Triple<Int, Int, Int> {
        val agency = packages.count { it.currentCustodianType == "AGENCY" }
        val driver = packages.count { it.currentCustodianType == "DRIVER" }
        // The third count is the remainder, so any other custodian type counts as waiting and the
        // three always add up to packages.size. Example: 10 packages, 4 AGENCY and 3 DRIVER give
        // (4, 3, 3).
        return Triple(agency, driver, packages.size - agency - driver)
    }

    fun matches(pkg: PackageEntity, filter: HubInventoryFilter): Boolean = when (filter) {
        HubInventoryFilter.ALL -> true
        HubInventoryFilter.DELIVERED -> pkg.state == "ENTREGUE"
    }

    /** Busca vazia aceita tudo; senão o código contém o texto digitado (sem diferenciar caixa). */
    fun matchesQuery(pkg: PackageEntity, query: String): Boolean {
        // Surrounding spaces are ignored, so a query of only spaces matches every package.
        val q = query.trim()
        return q.isEmpty() || pkg.code.contains(q, ignoreCase = true)
    }
}
