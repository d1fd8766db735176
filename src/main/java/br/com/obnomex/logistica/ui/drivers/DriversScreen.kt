/*
 * Collects DriversViewModel.uiState with lifecycle awareness and draws one scrolling column: a
 * feedback message, the new-driver form, Active/Inactive chips, one card per driver and the
 * recovery e-mail editor. Typing goes to the view model's change handlers, and each action button
 * calls a view-model method and is disabled while isLoading. The active/inactive filter is kept
 * only in this composable, and the list is filtered here rather than in the view model.
 */
package br.com.obnomex.logistica.ui.drivers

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
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import br.com.obnomex.logistica.ui.common.LogisticaTopAppBar
import br.com.obnomex.logistica.ui.theme.logisticaTextFieldColors

/** Motoristas da agência (só Gerência): cadastro, ativar/desativar, excluir e o e-mail da gerência. */
@Composable
fun DriversScreen(viewModel: DriversViewModel, onBack: () -> Unit) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Plain remember, so the filter goes back to Active when the screen leaves composition or its
    // host is recreated.
    var filter by remember { mutableStateOf(DriversActiveFilter.Active) }
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        LogisticaTopAppBar(title = "Motoristas", onBack = onBack)
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).padding(bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // A single message slot serves every action: error-coloured when isError is set,
            // primary otherwise.
            if (state.formMessage.isNotBlank()) {
                Text(
                    state.formMessage,
                    color = if (state.isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                    fontSize = 14.sp,
                )
            }
            Text("Novo motorista", fontWeight = FontWeight.SemiBold)
            DriverField("Login", state.login, viewModel::onLoginChange)
            // Built inline instead of with DriverField because the password needs the masking
            // transformation.
            OutlinedTextField(
                value = state.password,
                onValueChange = viewModel::onPasswordChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Senha (mín. 6)") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                colors = logisticaTextFieldColors(),
            )
            DriverField("Nome", state.displayName, viewModel::onDisplayNameChange)
            DriverField("Chave Pix", state.pixKey, viewModel::onPixKeyChange)
            DriverField("E-mail", state.email, viewModel::onEmailChange)
            // The length in the label is only a hint: nothing on this screen checks the fields
            // before createDriver runs.
            Button(onClick = { viewModel.createDriver() }, Modifier.fillMaxWidth(), enabled = !state.isLoading) { Text("Cadastrar") }

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(selected = filter == DriversActiveFilter.Active, onClick = { filter = DriversActiveFilter.Active }, label = { Text("Ativos") })
                FilterChip(selected = filter == DriversActiveFilter.Inactive, onClick = { filter = DriversActiveFilter.Inactive }, label = { Text("Inativos") })
            }
            if (state.statsPeriodLabel.isNotBlank()) {
                Text("Período: ${state.statsPeriodLabel}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            }
            // The filter compares each driver's active flag with the chosen chip: with Inativos,
            // only drivers whose active is false are kept.
            val shown = state.drivers.filter { it.active == (filter == DriversActiveFilter.Active) }
            // The empty text covers the chosen filter only; drivers may still exist under the
            // other chip.
            if (shown.isEmpty()) Text("Nenhum motorista.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            shown.forEach { driver ->
                Column(
                    Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp)).padding(12.dp),
                ) {
                    Text(driver.displayName, fontWeight = FontWeight.Bold)
                    Text("Login: ${driver.login}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                    // A driver with no custody entry shows 0. A driver with no stats entry has no
                    // delivered/failed line at all.
                    Text("Em custódia: ${state.custodyPendingByDriver[driver.id] ?: 0}", fontSize = 13.sp)
                    state.driverStats[driver.id]?.let { stats ->
                        Text("Entregues: ${stats.deliveredCount} · Falhas: ${stats.failedCount}", fontSize = 13.sp)
                    }
                    Row {
                        // Excluir is offered only for inactive drivers, so a driver has to be
                        // deactivated before it can be purged.
                        if (driver.active) {
                            TextButton(onClick = { viewModel.deactivateDriver(driver.id) }, enabled = !state.isLoading) { Text("Desativar") }
                        } else {
                            TextButton(onClick = { viewModel.activateDriver(driver.id) }, enabled = !state.isLoading) { Text("Reativar") }
                            TextButton(onClick = { viewModel.purgeDriver(driver.id) }, enabled = !state.isLoading) { Text("Excluir") }
                        }
                    }
                }
            }

            Text("Meu e-mail de recuperação", fontWeight = FontWeight.SemiBold)
            // This draft is separate from the form's E-mail field, so typing in one never changes
            // the other.
            DriverField("E-mail", state.myEmailDraft, viewModel::onMyEmailDraftChange)
            Button(onClick = viewModel::saveMyEmail, Modifier.fillMaxWidth(), enabled = !state.isLoading) { Text("Salvar e-mail") }
        }
    }
}

/**
 * Every plain text field here shares this single-line, full-width style; only the label, value and
 * handler differ.
 */
@Composable
private fun DriverField(label: String, value: String, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true,
        colors = logisticaTextFieldColors(),
    )
}
