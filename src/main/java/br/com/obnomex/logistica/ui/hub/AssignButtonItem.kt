/*
 * Renders the full-width "Atribuir" button in two forms: a lazy-list item object that holds the
 * shared MutableState holders, and a composable that takes plain values and callbacks. Both forms
 * do the same three resets before opening the dialog, so they can be swapped without changing
 * behaviour.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Item content for a lazy list; the three state holders are shared with the assign dialog, which
 * reads the values this button writes.
 */
private class AssignButtonItem(
    private val viewModel: HubInventoryViewModel,
    private val assignCode: MutableState<String>,
    private val assignDriverId: MutableState<String?>,
    private val showAssignDialog: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        // A new OpenAssignDialogAction is built on every recomposition and writes straight into
        // the shared holders.
        Button(
            onClick = OpenAssignDialogAction(viewModel, assignCode, assignDriverId, showAssignDialog),
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp)
        ) { Text("Atribuir") }
    }
}

/**
 * Full-width "Atribuir" button of the inventory. Each click refreshes drivers, resets the code and
 * driver fields, then opens the assign dialog.
 */
@Composable
internal fun HubInventoryActions(
    viewModel: HubInventoryViewModel,
    assignDialogCode: String,
    onAssignCodeChange: (String) -> Unit,
    selectedDriverId: String?,
    onSelectDriver: (String?) -> Unit,
    onOpenAssignDialog: () -> Unit,
) {
    // The state is hoisted to the caller here, so the field values reach the dialog only through
    // the callbacks.
    Button(
        onClick = {
            viewModel.refreshDrivers()
            onAssignCodeChange("")
            onSelectDriver(null)
            onOpenAssignDialog()
        },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp)
    ) { Text("Atribuir") }
}
