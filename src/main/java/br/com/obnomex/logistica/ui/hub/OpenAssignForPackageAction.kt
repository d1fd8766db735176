/*
 * Per-package assign handler. Unlike OpenAssignDialogAction, it sets no show flag and leaves the
 * code field alone; the package code goes into assignForPackage.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.runtime.MutableState

import br.com.obnomex.logistica.data.local.entity.PackageEntity

private class OpenAssignForPackageAction(
    private val viewModel: HubInventoryViewModel,
    private val pkg: PackageEntity,
    private val assignDriverId: MutableState<String?>,
    private val assignForPackage: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        viewModel.refreshDrivers()
        assignDriverId.value = null
        assignForPackage.value = pkg.code
    }
}
