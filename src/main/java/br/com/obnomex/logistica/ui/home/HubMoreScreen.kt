package br.com.obnomex.logistica.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import br.com.obnomex.logistica.ui.common.LogisticaTopAppBar

/** Menu "Mais" da gerência: cada item abre uma tela do hub (a volta retorna para cá). */
@Composable
fun HubMoreScreen(
    onBack: () -> Unit,
    onDrivers: () -> Unit,
    onHubInventory: () -> Unit,
    onHubAudit: () -> Unit,
    onHubDelivery: () -> Unit,
    onHubPnr: () -> Unit,
    onDriverReserves: () -> Unit,
    onDeliverySettings: () -> Unit,
    onDsConfig: () -> Unit,
) {
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        LogisticaTopAppBar(title = "Mais", onBack = onBack)
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).padding(bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            listOf(
                "Motoristas" to onDrivers,
                "Estoque da agência" to onHubInventory,
                "Auditoria" to onHubAudit,
                "Baixa manual" to onHubDelivery,
                "Ocorrências" to onHubPnr,
                "Reservas dos motoristas" to onDriverReserves,
                "Configurações de entrega" to onDeliverySettings,
                "Fórmula do DS" to onDsConfig,
            ).forEach { (label, onClick) ->
                OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) { Text(label) }
            }
        }
    }
}
