package br.com.obnomex.logistica.ui.finance.management

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import br.com.obnomex.logistica.domain.finance.AgencyManagementDashboard
import br.com.obnomex.logistica.domain.finance.DriverPeriodStats
import br.com.obnomex.logistica.domain.finance.FinancialPeriod
import br.com.obnomex.logistica.domain.finance.PayRules
import br.com.obnomex.logistica.domain.finance.formatRatePermille

/** Ganhos da agência: período atual e anterior, pagamentos por motorista. */
@Composable
fun ManagementPaymentsScreen(
    viewModel: ManagementPaymentsViewModel,
    onEditRules: () -> Unit,
    onOpenReserves: () -> Unit,
    onOpenDriver: (DriverPeriodStats, FinancialPeriod) -> Unit,
) {
    val s by viewModel.uiState.collectAsState()
    val busy by viewModel.payBusy.collectAsState()
    val message by viewModel.payMessage.collectAsState()
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Ganhos e pagamentos", style = MaterialTheme.typography.titleLarge)
        Row {
            TextButton(onClick = onEditRules) { Text("Regras de pagamento") }
            TextButton(onClick = onOpenReserves) { Text("Reservas") }
            TextButton(onClick = viewModel::reload) { Text("Atualizar") }
        }
        if (s.isLoading) CircularProgressIndicator()
        s.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        message?.let { Text(it) }
        s.previousDashboard?.let { DashboardSection(it, busy, viewModel, onOpenDriver) }
        s.dashboard?.let { DashboardSection(it, busy, viewModel, onOpenDriver) }
    }
}

@Composable
private fun DashboardSection(
    d: AgencyManagementDashboard,
    busy: Boolean,
    viewModel: ManagementPaymentsViewModel,
    onOpenDriver: (DriverPeriodStats, FinancialPeriod) -> Unit,
) {
    Text(d.period.label, style = MaterialTheme.typography.titleMedium)
    Text("Taxa de sucesso ${formatRatePermille(d.successRatePermille)} · ${d.deliveredCount} entregues")
    LinearProgressIndicator(progress = SuccessRateProgress(d.successRatePermille / 1000f), modifier = Modifier.fillMaxWidth())
    Text("A pagar ${PayRules.formatBrl(d.totalDriverUnpaidCents)} · Pago ${PayRules.formatBrl(d.totalDriverPaidCents)}")
    d.drivers.forEach { driver ->
        Card(Modifier.fillMaxWidth().clickable { onOpenDriver(driver, d.period) }) {
            Column(Modifier.padding(12.dp)) {
                Text(driver.driverName, style = MaterialTheme.typography.titleSmall)
                Text("Líquido ${PayRules.formatBrl(driver.netCents)} · Pago ${PayRules.formatBrl(driver.paidCents)} · A pagar ${PayRules.formatBrl(driver.unpaidCents)}")
                if (d.period.isClosed) {
                    Row {
                        if (driver.canPay) {
                            OutlinedButton(onClick = { viewModel.processClosedPeriodPayment(driver.driverId, d.period) }, enabled = !busy) {
                                Text("Pagar ${PayRules.formatBrl(driver.unpaidCents)}")
                            }
                        }
                        if (driver.paidCents > 0L) {
                            TextButton(onClick = { viewModel.reverseClosedPeriodPayment(driver.driverId, d.period) }, enabled = !busy) {
                                Text("Desfazer pagamento")
                            }
                        }
                    }
                }
            }
        }
    }
}
