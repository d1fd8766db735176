/*
 * Sorts a flat package list into display groups by current custodian type. The agency group comes
 * first, then one group per driver id in ascending id order, then one group for any other
 * custodian type. Drivers are labelled with display names looked up from the user list.
 */
package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.data.local.entity.LocalUserEntity
import br.com.obnomex.logistica.data.local.entity.PackageEntity

/**
 * Agrupa o estoque do Hub local, nesta ordem:
 * agencia, motoristas (por id) e pacotes fora da custodia fisica (PNR/ocorrencia).
 */
internal fun buildHubInventoryGroups(
    packages: List<PackageEntity>,
    users: List<LocalUserEntity>,
): List<HubInventoryGroup> {
    // If two users share an id, associate keeps the name of the last one.
    val nameById = users.associate { it.id to it.displayName }
    val agency = packages.filter { it.currentCustodianType == "AGENCY" }
    val byDriver =
        packages
            .filter { it.currentCustodianType == "DRIVER" }
            .groupBy { it.currentCustodianId ?: "" }
            .toSortedMap()
    val others =
        packages.filter { it.currentCustodianType != "AGENCY" && it.currentCustodianType != "DRIVER" }

    return buildList {
        // The agency group is always added, even when empty, e.g. "0 pacote(s)".
        add(HubInventoryGroup("agency", "Agência", "${agency.size} pacote(s)", agency))
        byDriver.forEach { (driverId, driverPackages) ->
            val name = nameById[driverId]?.takeIf { it.isNotBlank() } ?: "Motorista"
            add(
                HubInventoryGroup(
                    "driver-$driverId",
                    "$name (motorista)",
                    "${driverPackages.size} pacote(s) sob custódia",
                    driverPackages,
                ),
            )
        }
        // Unlike the agency group, this group is left out when it would be empty.
        if (others.isNotEmpty()) {
            add(
                HubInventoryGroup(
                    "other",
                    "Fora do estoque físico",
                    "${others.size} pacote(s) — ocorrência/PNR ou sem custódia",
                    others,
                ),
            )
        }
    }
}
