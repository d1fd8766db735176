/*
 * Builds the hub inventory list: one row per package, with action buttons picked from the
 * package's state and current custodian. The row only hands a package code to its callbacks. The
 * list wiring stores that code in the matching confirmation state, which the confirm and dismiss
 * actions later clear. Tapping a row instead opens the chronology directly on the view model.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.obnomex.logistica.data.local.entity.PackageEntity

/**
 * Choosing Atribuir also resets the driver id to empty, so an id typed for an earlier package is
 * not carried over.
 */
internal fun LazyListScope.HubInventoryItem(
    viewModel: HubInventoryViewModel,
    items: List<PackageEntity>,
    assignDriverId: MutableState<String>,
    assignForPackage: MutableState<String?>,
    confirmReleaseCode: MutableState<String?>,
    confirmDeleteCode: MutableState<String?>,
    confirmCancelDeliveryCode: MutableState<String?>
) {
    items(items) { pkg ->
        HubInventoryPackageRow(
            pkg = pkg,
            onReleaseToAgency = { confirmReleaseCode.value = it },
            onAssignToDriver = {
                assignForPackage.value = it
                assignDriverId.value = ""
            },
            onDeleteFromSystem = { confirmDeleteCode.value = it },
            onViewChrono = viewModel::openChronology,
            onCancelDelivery = { confirmCancelDeliveryCode.value = it },
        )
    }
}

/**
 * One inventory row; every action hands the package code to its callback.
 */
@Composable
internal fun HubInventoryPackageRow(
    pkg: PackageEntity,
    onReleaseToAgency: (String) -> Unit,
    onAssignToDriver: (String) -> Unit,
    onDeleteFromSystem: (String) -> Unit,
    onViewChrono: (String) -> Unit,
    onCancelDelivery: (String) -> Unit,
) {
    // Liberar needs a DRIVER custodian and Atribuir needs an AGENCY one, and both appear only
    // while the state is not ENTREGUE.
    val isDriverNotDelivered = pkg.currentCustodianType == "DRIVER" && pkg.state != "ENTREGUE"
    val isAgencyNotDelivered = pkg.currentCustodianType == "AGENCY" && pkg.state != "ENTREGUE"
    // Excluir needs a state other than ENTREGUE or either PNR state, plus an AGENCY or NONE
    // custodian. For example, an AGENCY package in PNR_EM_ANALISE still shows Atribuir but not
    // Excluir.
    val canDelete = pkg.state != "ENTREGUE" &&
        pkg.state != "PNR_EM_ANALISE" &&
        pkg.state != "PNR_CONFIRMADA" &&
        (pkg.currentCustodianType == "AGENCY" || pkg.currentCustodianType == "NONE")
    // Delivered packages show only Voltar, since every other flag excludes ENTREGUE.
    val isDelivered = pkg.state == "ENTREGUE"

    // A tap on the row itself opens the chronology. A tapped button consumes its own click, so it
    // does not open the chronology too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(10.dp))
            .clickable { onViewChrono(pkg.code) }
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column the leftover width, which keeps the buttons at their
        // natural size on the right.
        Column(modifier = Modifier.weight(1f)) {
            Text(pkg.code, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold)
            Text(
                "Toque para cronologia",
                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.75f),
                fontSize = 11.sp
            )
        }
        // Buttons appear in the fixed order Atribuir, Voltar, Excluir, Liberar. A DRIVER package
        // shows only Liberar, and a NONE package in a PNR state shows no button at all.
        Row(horizontalArrangement = Arrangement.spacedBy(0.dp), verticalAlignment = Alignment.Top) {
            if (isAgencyNotDelivered) {
                TextButton(
                    onClick = { onAssignToDriver(pkg.code) }
                ) { HubActionButtonLabel(Icons.Default.PersonAdd, "Atribuir") }
            }
            if (isDelivered) {
                TextButton(
                    onClick = { onCancelDelivery(pkg.code) }
                ) { HubActionButtonLabel(Icons.AutoMirrored.Filled.Undo, "Voltar") }
            }
            if (canDelete) {
                TextButton(
                    onClick = { onDeleteFromSystem(pkg.code) }
                ) { HubActionButtonLabel(Icons.Default.Delete, "Excluir") }
            }
            if (isDriverNotDelivered) {
                TextButton(
                    onClick = { onReleaseToAgency(pkg.code) }
                ) { HubActionButtonLabel(Icons.Default.LockOpen, "Liberar") }
            }
        }
    }
}
