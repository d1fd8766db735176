package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.data.local.entity.PackageEntity

/** A package with the label of whoever holds it. */
data class PackageWithCustodyLabel(val pkg: PackageEntity, val label: String)
