/*
 * Labels each package with its custodian, building the id-to-name map once so every package uses
 * the same lookup, in input order.
 */
package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.data.local.entity.LocalUserEntity
import br.com.obnomex.logistica.data.local.entity.PackageEntity

internal fun buildPendingWithCustody(
    packages: List<PackageEntity>,
    users: List<LocalUserEntity>,
): List<PackageWithCustodyLabel> {
    val byId = users.associate { it.id to it.displayName }
    return packages.map { pkg -> pkg.toCustodyLabel(byId) }
}
