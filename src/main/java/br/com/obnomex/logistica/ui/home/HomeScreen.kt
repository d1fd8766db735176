package br.com.obnomex.logistica.ui.home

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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import br.com.obnomex.logistica.BuildConfig
import br.com.obnomex.logistica.domain.custody.ScanMode
import br.com.obnomex.logistica.domain.finance.PayRules
import br.com.obnomex.logistica.ui.common.safeStatusBar

/** Início: painel da gerência (contagens, chamar motoristas) ou do motorista (custódia, avisos). */
@Composable
fun HomeScreen(
    viewModel: HomeViewModel,
    resumeTick: Int,
    onScan: (ScanMode) -> Unit,
    onDelivery: () -> Unit,
    onCustodyReview: () -> Unit,
    onHubInventory: () -> Unit,
    onHubMore: () -> Unit,
    onPlanRoute: () -> Unit,
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    LaunchedEffect(resumeTick) {
        viewModel.refreshConnectivity()
        viewModel.refreshHubPickupAlert()
    }
    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeStatusBar()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp)
            .padding(bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (state.isOffline) Text("Sem conexão — as operações ficam na fila.", color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
        state.loadError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        state.adminMessage?.let { msg ->
            HomeCard {
                Text(msg, fontSize = 14.sp)
                TextButton(onClick = viewModel::clearAdminMessage) { Text("OK") }
            }
        }
        val session = state.session
        when {
            state.isLoading || session == null -> Text("Carregando…", color = MaterialTheme.colorScheme.onSurfaceVariant)
            session.role.equals("GERENCIA", ignoreCase = true) -> GerenciaHome(state, viewModel, onScan, onHubInventory, onHubMore)
            else -> DriverHome(state, viewModel, onScan, onDelivery, onCustodyReview, onPlanRoute)
        }
    }
}

@Composable
private fun GerenciaHome(
    state: HomeUiState,
    viewModel: HomeViewModel,
    onScan: (ScanMode) -> Unit,
    onHubInventory: () -> Unit,
    onHubMore: () -> Unit,
) {
    var showNotify by remember { mutableStateOf(false) }
    Text("Agência ${state.agencyNumber}", fontSize = 22.sp, fontWeight = FontWeight.Bold)
    val counts = state.gerenciaCounts
    HomeCard {
        Text("Operação de hoje", fontWeight = FontWeight.SemiBold)
        CountRow("Na agência", counts?.atAgency)
        CountRow("Com motoristas", counts?.withDrivers)
        CountRow("Entregues hoje", counts?.deliveredToday)
        CountRow("Pendências", counts?.pending)
        TextButton(onClick = viewModel::syncGerenciaHome) { Text("Atualizar") }
    }
    Button(onClick = { onScan(ScanMode.HUB_BIP) }, Modifier.fillMaxWidth()) { Text("Receber pacotes") }
    OutlinedButton(onClick = onHubInventory, Modifier.fillMaxWidth()) { Text("Estoque da agência") }
    OutlinedButton(onClick = { onScan(ScanMode.IDENTIFY) }, Modifier.fillMaxWidth()) { Text("Consultar") }
    OutlinedButton(
        onClick = {
            showNotify = true
            viewModel.prepareNotifyDriversDialog()
        },
        Modifier.fillMaxWidth(),
        enabled = !state.isSendingHubAlert,
    ) { Text("Chamar motoristas") }
    OutlinedButton(onClick = onHubMore, Modifier.fillMaxWidth()) { Text("Mais") }
    if (showNotify) {
        val close = {
            showNotify = false
            viewModel.clearNotifyPreview()
        }
        AlertDialog(
            onDismissRequest = close,
            title = { Text("Chamar motoristas?") },
            text = {
                Text(
                    when {
                        state.isLoadingNotifyPreview -> "Contando pacotes na agência…"
                        state.notifyPreviewCount != null -> "${state.notifyPreviewCount} pacote(s) na agência. Avisar os motoristas para buscar?"
                        else -> "Avisar os motoristas para buscar os pacotes na agência?"
                    },
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showNotify = false
                        viewModel.notifyDriversHubPickup(state.notifyPreviewCount)
                    },
                    enabled = !state.isLoadingNotifyPreview,
                ) { Text("Avisar") }
            },
            dismissButton = { TextButton(onClick = close) { Text("Cancelar") } },
        )
    }
}

@Composable
private fun DriverHome(
    state: HomeUiState,
    viewModel: HomeViewModel,
    onScan: (ScanMode) -> Unit,
    onDelivery: () -> Unit,
    onCustodyReview: () -> Unit,
    onPlanRoute: () -> Unit,
) {
    Text("Olá, ${state.driverFirstName}", fontSize = 22.sp, fontWeight = FontWeight.Bold)
    state.hubPickupAlert?.let { alert ->
        HomeCard(MaterialTheme.colorScheme.primaryContainer) {
            Text("A agência chamou: ${alert.packageCount} pacote(s) para buscar.", fontWeight = FontWeight.SemiBold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { onScan(ScanMode.ASSUME_CUSTODY) }) { Text("Assumir") }
                TextButton(onClick = viewModel::dismissHubPickupAlert) { Text("OK") }
            }
        }
    }
    state.paymentBanner?.let { banner ->
        HomeCard(MaterialTheme.colorScheme.primaryContainer) {
            Text("Pagamento recebido · ${banner.periodLabel}", fontWeight = FontWeight.SemiBold)
            Text(PayRules.formatBrl(banner.totalPaidCents))
            TextButton(onClick = { viewModel.dismissPaymentBanner(banner.bannerKey) }) { Text("Dispensar") }
        }
    }
    HomeCard {
        Text(state.custodyTitle, fontWeight = FontWeight.SemiBold, fontSize = 18.sp)
        state.assumedAtLabel?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp) }
        state.driverPackages.forEach { Text(it.code, fontSize = 14.sp) }
    }
    Button(onClick = { onScan(ScanMode.ASSUME_CUSTODY) }, Modifier.fillMaxWidth()) { Text("Assumir rota") }
    Button(onClick = onDelivery, Modifier.fillMaxWidth()) { Text("Entregar") }
    OutlinedButton(onClick = onCustodyReview, Modifier.fillMaxWidth()) { Text("Conferir custódia") }
    OutlinedButton(onClick = { onScan(ScanMode.RETURN_TO_AGENCY) }, Modifier.fillMaxWidth()) { Text("Devolução") }
    if (BuildConfig.ENABLE_ROUTE_PLANNING) OutlinedButton(onClick = onPlanRoute, Modifier.fillMaxWidth()) { Text("Planejar rota") }
}

@Composable
private fun CountRow(label: String, value: Int?) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value?.toString() ?: "—", fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun HomeCard(color: Color = MaterialTheme.colorScheme.surface, content: @Composable () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(color, RoundedCornerShape(12.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) { content() }
}
