/*
 * Click handler that passes this package's code to the view model's openChronology.
 */
package br.com.obnomex.logistica.ui.hub

import br.com.obnomex.logistica.data.local.entity.PackageEntity

private class OpenChronologyAction(
    private val viewModel: HubInventoryViewModel,
    private val pkg: PackageEntity
) : () -> Unit {
    override fun invoke() {
        viewModel.openChronology(pkg.code)
    }
}
