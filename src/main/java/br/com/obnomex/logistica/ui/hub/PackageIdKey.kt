/*
 * Maps a package to its id, usable as a lazy-list item key.
 */
package br.com.obnomex.logistica.ui.hub

import br.com.obnomex.logistica.data.local.entity.PackageEntity

private object PackageIdKey : (PackageEntity) -> Any {
    override fun invoke(entity: PackageEntity): Any = entity.id
}
