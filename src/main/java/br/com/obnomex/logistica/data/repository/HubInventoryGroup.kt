package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.data.local.entity.PackageEntity

/** One block of the hub inventory: custody key, header texts and its packages. */
data class HubInventoryGroup(
    val key: String,
    val title: String,
    val subtitle: String,
    val packages: List<PackageEntity>,
)
