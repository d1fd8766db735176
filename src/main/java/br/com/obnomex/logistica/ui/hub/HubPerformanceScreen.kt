/*
 * Shows a hub-wide driver ranking. Filter chips set the sort held in the view model, and the
 * rankedDrivers extension orders the loaded drivers by that sort, best first. Each ranked card
 * passes its driverId to onOpenDriver when tapped. Loading, an error with retry, and an empty
 * result each take the place of the list.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import br.com.obnomex.logistica.data.remote.HubDriverRankDto
import br.com.obnomex.logistica.ui.common.LogisticaTopAppBar

/** Ranking in the chosen order, best first; a missing rate or pace goes last. */
fun HubPerformanceUiState.rankedDrivers(): List<HubDriverRankDto> {
    // A null data object and a null driver list both give an empty list, which the screen reports
    // as "Nenhum motorista.".
    val drivers = data?.drivers.orEmpty()
    return when (sort) {
        // sortedByDescending is stable, so drivers with equal values keep the order in which they
        // arrived.
        HubRankSort.Deliveries -> drivers.sortedByDescending { it.deliveredPackages }
        // A missing rate or pace is mapped to -1.0, below any non-negative value, so it sinks to
        // the end. For example, rates 92.0, null and 80.0 rank as 92.0, 80.0, null.
        HubRankSort.SuccessRate -> drivers.sortedByDescending { it.successRate ?: -1.0 }
        HubRankSort.Pace -> drivers.sortedByDescending { it.packagesPerHour ?: -1.0 }
    }
}

/** Desempenho do hub: ranking dos motoristas; tocar um motorista abre o detalhe. */
@Composable
fun HubPerformanceScreen(viewModel: HubPerformanceViewModel, onBack: () -> Unit, onOpenDriver: (String) -> Unit) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        LogisticaTopAppBar(title = "Desempenho", onBack = onBack)
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).padding(bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Each chip is selected only when state.sort equals its sort, so the highlight always
            // follows the view model rather than the last tap.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf(HubRankSort.Deliveries to "Entregas", HubRankSort.SuccessRate to "Sucesso", HubRankSort.Pace to "Ritmo").forEach { (sort, label) ->
                    FilterChip(selected = state.sort == sort, onClick = { viewModel.setSort(sort) }, label = { Text(label) })
                }
            }
            when {
                state.loading -> Text("Carregando…", color = MaterialTheme.colorScheme.onSurfaceVariant)
                // An error takes precedence over data: any drivers still held in state are hidden
                // while the error is shown.
                state.error != null -> {
                    Text(state.error.orEmpty(), color = MaterialTheme.colorScheme.error)
                    TextButton(onClick = viewModel::reload) { Text("Tentar novamente") }
                }
                // rankedDrivers sorts a new list on every call; here it runs once for the empty
                // check and again to draw the cards.
                state.rankedDrivers().isEmpty() -> Text("Nenhum motorista.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                else -> state.rankedDrivers().forEachIndexed { index, driver ->
                    Column(
                        Modifier.fillMaxWidth()
                            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp))
                            .clickable { onOpenDriver(driver.driverId) }
                            .padding(12.dp),
                    ) {
                        // Positions come from the index in the sorted list, so tied drivers still
                        // get distinct consecutive numbers.
                        Text("${index + 1}. ${driver.name}", fontWeight = FontWeight.Bold)
                        Text(
                            "${driver.deliveredPackages} entregues · ${driver.failedPackages} falhas · " +
                                "sucesso ${driver.successRate?.let { "%.1f%%".format(it) } ?: "—"} · " +
                                "${driver.packagesPerHour?.let { "%.1f".format(it) } ?: "—"} pac/h",
                            fontSize = 13.sp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }
}
