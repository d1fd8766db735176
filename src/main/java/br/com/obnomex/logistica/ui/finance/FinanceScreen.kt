/*
 * Reads FinanceViewModel.uiState and builds the earnings page: the period badge and net amount
 * from the snapshot, the previous statement when one exists, then the PIX key and account e-mail
 * editors. A local detail value decides which dialog, payment breakdown or reserve, is drawn over
 * the page. LineRow draws both the statement's audit lines and the breakdown lines, so the two
 * share one amount format.
 */
package br.com.obnomex.logistica.ui.finance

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
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import br.com.obnomex.logistica.domain.finance.EarningsBreakdownLine
import br.com.obnomex.logistica.domain.finance.PayRules
import br.com.obnomex.logistica.domain.privacy.PrivacyMasks
import br.com.obnomex.logistica.domain.time.DateFormatUtil
import br.com.obnomex.logistica.ui.common.LogisticaTopAppBar

/** Ganhos do motorista: período atual, extrato do período anterior, chave PIX e e-mail. */
@Composable
fun FinanceScreen(viewModel: FinanceViewModel, onBack: () -> Unit) {
    // collectAsState collects for as long as the screen is composed, with no lifecycle awareness.
    val s by viewModel.uiState.collectAsState()
    // null means no dialog is shown; Payment or Reserve picks what the dialog contains.
    var detail by remember { mutableStateOf<FinanceDetailKind?>(null) }
    val b = s.snapshot
    Column(Modifier.fillMaxSize()) {
        LogisticaTopAppBar(title = "Meus ganhos", onBack = onBack)
        // The progress bar sits outside the scrolling column, so it stays under the top bar while
        // the content scrolls.
        if (s.isSyncing) LinearProgressIndicator(Modifier.fillMaxWidth())
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            s.warningMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Text(DateFormatUtil.formatPeriodBadge(b.periodStartEpochMs, b.periodEndEpochMs, b.periodLabel), style = MaterialTheme.typography.titleMedium)
            Text("A receber: ${PayRules.formatBrl(b.expectedNetPaymentCents)}", style = MaterialTheme.typography.headlineSmall)
            // Without a forecast text, the line is omitted rather than shown empty.
            b.paymentForecastDateText?.let { Text("Previsão de pagamento: $it") }
            Row {
                TextButton(onClick = { detail = FinanceDetailKind.Payment }) { Text("Detalhar") }
                TextButton(onClick = { detail = FinanceDetailKind.Reserve }) { Text("Reserva") }
            }
            // With no statement, the divider, title, status and audit lines are all left out.
            s.statement?.let { st ->
                HorizontalDivider()
                Text("Extrato ${st.period.label}", style = MaterialTheme.typography.titleMedium)
                Text(st.statusText)
                st.auditLines.forEach { LineRow(it) }
            }
            HorizontalDivider()
            Text("Chave PIX", style = MaterialTheme.typography.titleMedium)
            // In edit mode the draft field is shown. Cancelar appears only when a key is already
            // saved, so with no key the only way out of the form is Salvar.
            if (s.pixEditing) {
                OutlinedTextField(s.pixDraft, viewModel::onPixDraftChange, Modifier.fillMaxWidth(), singleLine = true, label = { Text("Chave PIX") })
                Row {
                    Button(onClick = viewModel::savePixKey, enabled = !s.pixSaving) { Text(if (s.pixSaving) "Salvando…" else "Salvar") }
                    if (s.pixKey.isNotBlank()) TextButton(onClick = viewModel::cancelEditPix) { Text("Cancelar") }
                }
            } else {
                // Outside edit mode, the key is shown only through its type label and the masked
                // value.
                Text("${PrivacyMasks.pixKeyTypeLabel(s.pixKey)}: ${PrivacyMasks.maskPixKey(s.pixKey)}")
                TextButton(onClick = viewModel::startEditPix) { Text("Alterar") }
            }
            s.pixMessage?.let { Text(it, color = if (s.pixMessageIsError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary) }
            HorizontalDivider()
            Text("E-mail da conta", style = MaterialTheme.typography.titleMedium)
            // The saved e-mail is shown masked; the draft field below is always there, whether or
            // not an e-mail exists.
            if (s.accountEmail.isNotBlank()) Text(PrivacyMasks.maskEmail(s.accountEmail))
            OutlinedTextField(s.accountEmailDraft, viewModel::onEmailDraftChange, Modifier.fillMaxWidth(), singleLine = true, label = { Text("E-mail") })
            Button(onClick = viewModel::saveEmail, enabled = !s.accountEmailSaving) { Text(if (s.accountEmailSaving) "Salvando…" else "Salvar e-mail") }
            s.accountEmailMessage?.let { Text(it, color = if (s.accountEmailMessageIsError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary) }
        }
    }
    // The dialog sits outside the page column so it overlays the page. Dismissing it and the
    // confirm button both set detail back to null.
    detail?.let { kind ->
        AlertDialog(
            onDismissRequest = { detail = null },
            confirmButton = { TextButton(onClick = { detail = null }, content = closeButtonContent) },
            title = { Text(if (kind == FinanceDetailKind.Payment) "Detalhamento" else "Reserva de PNR") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    if (kind == FinanceDetailKind.Payment) {
                        b.breakdownLines.forEach { LineRow(it) }
                    } else {
                        Text("Saldo: ${PayRules.formatBrl(b.displayReserveBalanceCents)}")
                        // The deficit line appears only when the deficit is positive, and it uses
                        // the debit formatter.
                        if (b.reserveDeficitCents > 0L) Text("Déficit: ${PayRules.formatBrlDebit(b.reserveDeficitCents)}")
                        Text("Usado por ocorrências: ${PayRules.formatBrl(b.reserveUsedByOccurrencesCents)}")
                    }
                }
            },
        )
    }
}

@Composable
private fun LineRow(line: EarningsBreakdownLine) {
    Row(Modifier.fillMaxWidth()) {
        Column(Modifier.weight(1f)) {
            Text(line.label)
            if (line.detail.isNotBlank()) Text(line.detail, style = MaterialTheme.typography.bodySmall)
        }
        Text(if (line.isDebit) PayRules.formatBrlDebit(line.amountCents) else PayRules.formatBrl(line.amountCents))
    }
}
