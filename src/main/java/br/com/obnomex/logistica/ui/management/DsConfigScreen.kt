/*
 * Edits how the DS percentage is computed: a period mode with an optional length, a cutoff day,
 * and a formula over the counts S, F, H and P. All values live in the view model's state, which
 * this screen reads; edits and taps go back through handler objects built from the view model. The
 * formula can be tried against typed test counts through formulaCheck and, after a preview,
 * against real counts that this screen evaluates with DsFormula.evaluate. Saving passes onBack to
 * the view model.
 */
package br.com.obnomex.logistica.ui.management

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import br.com.obnomex.logistica.domain.performance.DsFormula
import br.com.obnomex.logistica.ui.common.LogisticaTopAppBar

/**
 * The first preset reuses DsFormula.DEFAULT; the second adds P to the denominator. Only each
 * preset's label is shown on its button.
 */
private val presets = listOf(
    DsFormulaPreset("Sucesso", DsFormula.DEFAULT, "Entregues sobre entregues + falhas"),
    DsFormulaPreset("Com pendentes", "S / (S + F + P) * 100", "Pendentes contam contra"),
)

/** Cálculo do DS: janela, corte, fórmula com testador e prévia com dados reais. */
@Composable
fun DsConfigScreen(viewModel: DsConfigViewModel, onBack: () -> Unit) {
    // The State itself is kept as well as its value because PeriodLabel and previewButtonLabel
    // take the State.
    val state = viewModel.state.collectAsState()
    val s = state.value
    Column(Modifier.fillMaxSize()) {
        LogisticaTopAppBar(title = "Cálculo do DS", onBack = onBack)
        // While loading, the whole form is replaced by the spinner, so no field is shown or edited
        // before values arrive.
        if (s.isLoading) {
            CircularProgressIndicator(Modifier.padding(24.dp))
        } else Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // A load error is shown above the form, which still renders below it.
            s.loadError?.let {
                Text(it, color = MaterialTheme.colorScheme.error)
                TextButton(onClick = viewModel::load) { Text("Tentar novamente") }
            }
            Text("Período", style = MaterialTheme.typography.titleSmall)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The three chips are exclusive: each is selected only when periodMode equals its
                // mode.
                FilterChip(s.periodMode == DsPeriodMode.MESES, MonthsModeClick(viewModel), { Text("Meses") })
                FilterChip(s.periodMode == DsPeriodMode.DIAS, DaysModeClick(viewModel), { Text("Dias") })
                FilterChip(s.periodMode == DsPeriodMode.PERIODO_PAGAMENTO, PaymentPeriodModeClick(viewModel), { Text("Período de pagamento") })
            }
            // The length field is shown only in the months and days modes; the payment-period mode
            // has no length input here.
            if (s.periodMode != DsPeriodMode.PERIODO_PAGAMENTO) {
                // PeriodLabel(state) yields a composable lambda, which is invoked inside the label
                // slot.
                OutlinedTextField(s.lengthText, LengthChangeHandler(viewModel), label = { PeriodLabel(state).invoke() }, singleLine = true)
            }
            Text("Corte", style = MaterialTheme.typography.titleSmall)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(s.cutoff == DsCutoff.HOJE, TodayCutoffClick(viewModel), { Text("Hoje") })
                FilterChip(s.cutoff == DsCutoff.ONTEM, YesterdayCutoffClick(viewModel), { Text("Ontem") })
            }
            // The variables match the preview's Counts arguments in order: S success, F failed, H
            // hub and P pending.
            Text("Fórmula (S, F, H, P)", style = MaterialTheme.typography.titleSmall)
            OutlinedTextField(s.formula, FormulaChangeHandler(viewModel), Modifier.fillMaxWidth())
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each preset button hands its preset to a click handler; the field above shows
                // whatever formula the state then holds.
                presets.forEach { OutlinedButton(onClick = FormulaPresetClick(viewModel, it)) { Text(it.label) } }
            }
            // The test fields are free text; the result below is read from formulaCheck in state
            // and is not computed here.
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                OutlinedTextField(s.testS, TestSChangeHandler(viewModel), Modifier.weight(1f), label = { Text("S") }, singleLine = true)
                OutlinedTextField(s.testF, TestFChangeHandler(viewModel), Modifier.weight(1f), label = { Text("F") }, singleLine = true)
                OutlinedTextField(s.testH, TestHChangeHandler(viewModel), Modifier.weight(1f), label = { Text("H") }, singleLine = true)
                OutlinedTextField(s.testP, TestPChangeHandler(viewModel), Modifier.weight(1f), label = { Text("P") }, singleLine = true)
            }
            // Both Result kinds are handled: a Value whose percent is null shows a dash, and an
            // Error shows its message in the error color.
            when (val check = s.formulaCheck) {
                is DsFormula.Result.Value -> Text("Resultado: ${check.percent?.let { "%.1f%%".format(it) } ?: "—"}")
                is DsFormula.Result.Error -> Text(check.message, color = MaterialTheme.colorScheme.error)
            }
            // Disabled while previewBusy is true; the label content also comes from the State.
            OutlinedButton(onClick = PreviewClick(viewModel), enabled = !s.previewBusy, content = previewButtonLabel(state))
            s.preview?.let { p ->
                Text("Dados reais: S ${p.success} · F ${p.failed} · H ${p.hub} · P ${p.pending}")
                // Real counts are evaluated against the formula currently typed, so the preview DS
                // follows formula edits without a new preview; an Error result shows a dash.
                val ds = DsFormula.evaluate(s.formula, DsFormula.Counts(p.success, p.failed, p.hub, p.pending))
                Text("DS: ${(ds as? DsFormula.Result.Value)?.percent?.let { "%.1f%%".format(it) } ?: "—"}")
            }
            if (s.message.isNotBlank()) {
                Text(s.message, color = if (s.isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary)
            }
            // onBack is handed to save rather than called here, so the screen is left only if the
            // view model invokes it.
            Button(onClick = { viewModel.save(onBack) }, enabled = !s.isBusy, modifier = Modifier.fillMaxWidth()) {
                // The label switches to "Salvando…" during the same busy period in which the
                // button is disabled.
                Text(if (s.isBusy) "Salvando…" else "Salvar")
            }
        }
    }
}
