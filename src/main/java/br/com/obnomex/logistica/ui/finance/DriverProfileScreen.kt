/*
 * Shows a top bar, the session card and a Sair button, and nothing else. Leaving the screen and
 * logging out both go through the caller's callbacks, and the column does not scroll.
 */
package br.com.obnomex.logistica.ui.finance

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.ui.common.LogisticaTopAppBar
import br.com.obnomex.logistica.ui.home.SessionCard

/** Perfil do motorista: dados da sessão e sair. */
@Composable
fun DriverProfileScreen(
    session: StoredSession?,
    onBack: () -> Unit,
    onLogout: () -> Unit,
) {
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        LogisticaTopAppBar(title = "Perfil", onBack = onBack)
        Column(Modifier.padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The session may be null and is passed on unchanged; SessionCard decides how that
            // case looks.
            SessionCard(session)
            // Logout fires at once, with no confirmation step on this screen.
            OutlinedButton(onClick = onLogout, modifier = Modifier.fillMaxWidth()) { Text("Sair") }
        }
    }
}
