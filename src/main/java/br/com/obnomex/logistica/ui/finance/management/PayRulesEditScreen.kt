package br.com.obnomex.logistica.ui.finance.management

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import br.com.obnomex.logistica.domain.finance.PeriodType
import br.com.obnomex.logistica.ui.common.LogisticaTopAppBar

/** Regras de pagamento da agência (valores em reais com vírgula). */
@Composable
fun PayRulesEditScreen(viewModel: PayRulesEditViewModel, onBack: () -> Unit) {
    val s = viewModel.uiState.value
    Column(Modifier.fillMaxSize()) {
        LogisticaTopAppBar(title = "Regras de pagamento", onBack = onBack)
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Field("Base ML por entrega (R$)", s.mlBaseText, viewModel::onMlBaseChange)
            Field("Bônus por entrega (R$)", s.bonusText, viewModel::onBonusChange)
            Field("Meta de sucesso (%)", s.targetText, viewModel::onTargetChange)
            Field("Valor do motorista por entrega (R$)", s.earningText, viewModel::onEarningChange)
            Field("Reserva PNR por entrega (R$)", s.reserveText, viewModel::onReserveChange)
            Field("Dias de análise após o fechamento", s.analysisDaysText, viewModel::onAnalysisDaysChange)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(s.periodType == PeriodType.QUINZENA, { viewModel.onPeriodTypeChange(PeriodType.QUINZENA) }, { Text("Quinzenal") })
                FilterChip(s.periodType == PeriodType.MENSAL, { viewModel.onPeriodTypeChange(PeriodType.MENSAL) }, { Text("Mensal") })
            }
            Field("Dia de início do período (1–28)", s.periodStartDayText, viewModel::onPeriodStartDayChange)
            if (s.message.isNotBlank()) {
                Text(s.message, color = if (s.isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary)
            }
            Button(onClick = { viewModel.save(onBack) }, enabled = !s.isBusy, modifier = Modifier.fillMaxWidth()) {
                Text(if (s.isBusy) "Salvando…" else "Salvar regras")
            }
        }
    }
}

@Composable
private fun Field(label: String, value: String, onChange: (String) -> Unit) {
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)
}
