/*
 * Shows whether fine location, device location and notifications are granted, and offers buttons
 * for what is still missing. The status is recomputed whenever the resume tick or the answer
 * counter changes, so returning from settings or from a permission dialog refreshes it. Continuar
 * stays disabled until every check passes.
 */
package br.com.obnomex.logistica

import android.Manifest
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.obnomex.logistica.ui.common.safeStatusBar
import br.com.obnomex.logistica.util.RequiredAppAccess

/** Asks for what the app needs before it opens: precise location (switched on) and notifications. */
@Composable
fun RequiredAccessScreen(resumeTick: Int, onContinue: () -> Unit, onLogout: () -> Unit) {
    val context = LocalContext.current
    // Counts permission-dialog results; each result bumps it, and that forces a fresh check.
    val answers = remember { mutableIntStateOf(0) }
    // Read again on each resume (back from the settings) and after each permission answer.
    val status = remember(resumeTick, answers.intValue) { RequiredAppAccess.check(context) }
    // The result map is ignored; only the counter bump matters, since the check reads the real
    // state again.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { answers.intValue += 1 }
    // Coarse location is asked together with fine location. Notifications are added only from
    // Android 13 on, where they are a runtime permission.
    val permissions = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION) +
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) listOf(Manifest.permission.POST_NOTIFICATIONS) else emptyList()
    Column(
        Modifier.fillMaxSize().safeStatusBar().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Permissões necessárias", fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
        Text("Localização precisa: " + if (status.fineLocationGranted) "permitida" else "pendente")
        Text("Localização do aparelho: " + if (status.locationServicesOn) "ligada" else "desligada")
        Text("Notificações: " + if (status.notificationsAllowed) "permitidas" else "pendentes")
        if (!status.fineLocationGranted || !status.notificationsAllowed) {
            Button(onClick = { launcher.launch(permissions.toTypedArray()) }, Modifier.fillMaxWidth()) { Text("Permitir") }
        }
        // Device location is a system setting, not a permission, so it opens the settings screen
        // instead; coming back triggers a resume and a re-check.
        if (!status.locationServicesOn) {
            OutlinedButton(
                onClick = { context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Ligar localização") }
        }
        // Continuar is enabled only when all checks pass.
        Button(onClick = onContinue, Modifier.fillMaxWidth(), enabled = status.allOk) { Text("Continuar") }
        TextButton(onClick = onLogout) { Text("Sair") }
    }
}
