package br.com.obnomex.logistica.ui.finance.management

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import br.com.obnomex.logistica.domain.finance.DriverPaymentMethod
import br.com.obnomex.logistica.domain.finance.PayRules
import br.com.obnomex.logistica.domain.privacy.PrivacyMasks
import br.com.obnomex.logistica.ui.common.LogisticaTopAppBar

/** Conferência do período de um motorista: ganhos, pagar (PIX ou dinheiro), desfazer, copiar PIX. */
@Composable
fun DriverPaymentDetailScreen(viewModel: DriverPaymentDetailViewModel, driverId: String, periodLabel: String, onBack: () -> Unit) {
    val dashboard by viewModel.dashboard.collectAsState()
    val breakdown by viewModel.paymentBreakdown.collectAsState()
    val busy by viewModel.busy.collectAsState()
    val message by viewModel.message.collectAsState()
    val confirmPay = remember { mutableStateOf(false) }
    val confirmReverse = remember { mutableStateOf(false) }
    val selectedMethod = remember { mutableStateOf(DriverPaymentMethod.PIX) }
    val context = LocalContext.current
    val driver = dashboard?.drivers?.firstOrNull { it.driverId == driverId }
    Column(Modifier.fillMaxSize()) {
        LogisticaTopAppBar(title = driver?.driverName ?: "Motorista", onBack = onBack)
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(dashboard?.period?.label ?: periodLabel, style = MaterialTheme.typography.titleMedium)
            breakdown?.breakdownLines?.forEach { line ->
                Row(Modifier.fillMaxWidth()) {
                    Text(line.label, Modifier.weight(1f))
                    Text(if (line.isDebit) PayRules.formatBrlDebit(line.amountCents) else PayRules.formatBrl(line.amountCents))
                }
            }
            message?.let { Text(it) }
            if (driver != null) {
                Text("Líquido ${PayRules.formatBrl(driver.netCents)} · Pago ${PayRules.formatBrl(driver.paidCents)}")
                Text("PIX: ${PrivacyMasks.maskPixKey(driver.pixKey)}")
                val memo = "Pagamento ${dashboard?.period?.label.orEmpty()}"
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = CopyPixAction(context, driver, driver.unpaidCents, memo)) { Text("Copiar PIX") }
                    OutlinedButton(onClick = CopyPixMemoAction(context, memo)) { Text("Copiar mensagem") }
                }
                if (driver.canPay) {
                    Button(onClick = PayConfirmOpen(confirmPay), enabled = !busy, modifier = Modifier.fillMaxWidth()) {
                        with(PayButtonLabel(busy, driver)) { Content() }
                    }
                }
                if (driver.paidCents > 0L) {
                    TextButton(onClick = ReverseConfirmOpen(confirmReverse), enabled = !busy) {
                        with(ReverseButtonLabel(busy)) { Content() }
                    }
                }
            }
        }
    }
    if (confirmPay.value) {
        AlertDialog(
            onDismissRequest = PayConfirmDismiss(confirmPay),
            title = { Text("Registrar pagamento") },
            text = {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(selectedMethod.value == DriverPaymentMethod.PIX, SelectPixMethod(selectedMethod), { Text("PIX") })
                    FilterChip(selectedMethod.value == DriverPaymentMethod.DINHEIRO, SelectCashMethod(selectedMethod), { Text("Dinheiro") })
                }
            },
            confirmButton = {
                TextButton(onClick = PaymentConfirmAction(viewModel::processPayment, confirmPay, selectedMethod)) {
                    with(ConfirmPayLabel(selectedMethod)) { Content() }
                }
            },
            dismissButton = { TextButton(onClick = PayConfirmDismiss(confirmPay)) { Text("Cancelar") } },
        )
    }
    if (confirmReverse.value) {
        AlertDialog(
            onDismissRequest = ReverseConfirmDismiss(confirmReverse),
            title = { Text("Desfazer pagamento?") },
            text = { Text("O valor volta para a pagar neste período.") },
            confirmButton = { TextButton(onClick = ReverseConfirmAction(viewModel::reversePayment, confirmReverse)) { Text("Desfazer") } },
            dismissButton = { TextButton(onClick = ReverseConfirmDismiss(confirmReverse)) { Text("Cancelar") } },
        )
    }
}
