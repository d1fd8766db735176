/*
 * Pairs a package with a custody label: the driver's display name (or "Motorista"), "Hub" for
 * agency custody, or an empty string otherwise.
 */
package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.data.local.entity.PackageEntity

internal fun PackageEntity.toCustodyLabel(nameById: Map<String, String>): PackageWithCustodyLabel {
    val label =
        when (currentCustodianType) {
            "DRIVER" -> (currentCustodianId ?: "").let { id -> nameById[id]?.takeIf { it.isNotBlank() } ?: "Motorista" }
            "AGENCY" -> "Hub"
            else -> ""
        }
    return PackageWithCustodyLabel(this, label)
}
