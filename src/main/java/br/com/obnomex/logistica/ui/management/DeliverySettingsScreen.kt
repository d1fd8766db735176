/*
 * Binds two agency delivery toggles to the view model. The switches show the current settings and
 * send each change to the view model, and they are disabled while it reports busy. A load error
 * appears with a retry that calls load, and a status message at the bottom is colored by isError.
 */
package br.com.obnomex.logistica.ui.management

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import br.com.obnomex.logistica.ui.common.LogisticaTopAppBar

/** Configurações de entrega da agência: CPF no comprovante e seleção de pacotes. */
@Composable
fun DeliverySettingsScreen(viewModel: DeliverySettingsViewModel, onBack: () -> Unit) {
    val s by viewModel.state.collectAsState()
    Column(Modifier.fillMaxSize()) {
        LogisticaTopAppBar(title = "Configurações de entrega", onBack = onBack)
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The spinner is drawn above the rows rather than in place of them, so the switches
            // still show whatever settings the state holds while loading.
            if (s.isLoading) CircularProgressIndicator()
            s.loadError?.let {
                Text(it, color = MaterialTheme.colorScheme.error)
                TextButton(onClick = viewModel::load) { Text("Tentar novamente") }
            }
            // The switch is disabled while isBusy is true, so it reports no further changes until
            // the view model clears the flag.
            SettingRow("Exigir CPF do recebedor", s.settings.requireRecipientCpf, !s.isBusy, viewModel::setRequireCpf)
            SettingRow("Permitir seleção de pacotes", s.settings.allowPackageSelection, !s.isBusy, viewModel::setAllowPackageSelection)
            // A blank message hides the status line entirely.
            if (s.message.isNotBlank()) {
                Text(s.message, color = if (s.isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary)
            }
        }
    }
}

/**
 * weight(1f) gives the label the remaining width, which pushes the switch to the row's end.
 */
@Composable
private fun SettingRow(label: String, checked: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange, enabled = enabled)
    }
}
