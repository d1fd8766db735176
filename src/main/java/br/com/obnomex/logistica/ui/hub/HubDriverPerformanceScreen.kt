/*
 * Renders one driver's performance from the view model's state flow, collected with the lifecycle
 * so it is observed only while the screen is at least started. While loading it shows a text
 * placeholder. With no detail it shows the error and a retry that calls reload. Otherwise it
 * converts the detail's performance DTO into a snapshot with DriverPerformanceCalculator and lays
 * out the success rate, counts, pace, daily average and a per-day list from that snapshot. The
 * title switches to the driver's name once a detail with a non-blank name is loaded.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import br.com.obnomex.logistica.domain.performance.DriverPerformanceCalculator
import br.com.obnomex.logistica.ui.common.LogisticaTopAppBar

/** Desempenho de um motorista no período de competência (DS, ritmo e últimos 7 dias). */
@Composable
fun HubDriverPerformanceScreen(viewModel: HubDriverPerformanceViewModel, onBack: () -> Unit) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val detail = state.detail
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        // ifBlank turns an empty or whitespace-only name into null, so the elvis falls back to the
        // generic title.
        LogisticaTopAppBar(title = detail?.name?.ifBlank { null } ?: "Desempenho", onBack = onBack)
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).padding(bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Loading is checked first, so a reload over an existing detail shows the loading text
            // instead of the older numbers.
            when {
                state.loading -> Text("Carregando…", color = MaterialTheme.colorScheme.onSurfaceVariant)
                // Any state that is not loading and has no detail is treated as a failure; a null
                // error leaves an empty line above the retry button.
                detail == null -> {
                    Text(state.error.orEmpty(), color = MaterialTheme.colorScheme.error)
                    TextButton(onClick = viewModel::reload) { Text("Tentar novamente") }
                }
                else -> {
                    // The snapshot is rebuilt from the DTO on every recomposition of this branch;
                    // nothing here remembers it.
                    val snap = DriverPerformanceCalculator.fromDto(detail.performance)
                    // Inactive drivers get a suffix on the login line, so an inactive "x1" shows
                    // as "x1 · inativo".
                    Text("${detail.login}${if (detail.active) "" else " · inativo"}", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    Text(snap.periodLabel, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                    // The warning only adds a line: the card below is still drawn, with dashes for
                    // any value the snapshot leaves null.
                    if (!snap.hasEnoughData) Text("Sem entregas no período.")
                    Column(
                        Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp)).padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // A null rate prints as a dash. Otherwise it gets one decimal in the
                        // default locale, so 87.46 becomes 87.5% (87,5% where the locale uses a
                        // comma); %% yields the literal percent sign.
                        Text("DS: ${snap.successRatePercent?.let { "%.1f%%".format(it) } ?: "—"}", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        Text("Entregues: ${snap.deliveredPackages} · Falhas: ${snap.failedPackages}")
                        Text("Ritmo: ${snap.packagesPerHour?.let { "%.1f pac/h".format(it) } ?: "—"}")
                        // The active-day count is printed even when the average is null, so it
                        // stays visible next to the dash.
                        Text("Média por dia ativo: ${snap.averagePackagesPerActiveDay?.let { "%.1f".format(it) } ?: "—"} (${snap.activeDays} dias)")
                    }
                    Text("Últimos 7 dias", fontWeight = FontWeight.SemiBold)
                    // One row is drawn per entry in last7Days; this loop does not itself limit or
                    // pad the list to seven rows.
                    snap.last7Days.forEach { day ->
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                            Text(day.labelDdMm, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            Text("${day.deliveredPackages}")
                        }
                    }
                }
            }
        }
    }
}
