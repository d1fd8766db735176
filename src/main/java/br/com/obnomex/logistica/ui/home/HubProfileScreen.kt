/*
 * Shows the signed-in session's name, login and agency in a card under a top bar with a back
 * action. Below the card, two full-width buttons pass the subscription and logout taps back to the
 * caller. The screen keeps no state of its own, and a null session still renders with every field
 * blank.
 */
package br.com.obnomex.logistica.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.ui.common.LogisticaTopAppBar

/** Perfil da gerência: dados da sessão, assinatura e sair. */
@Composable
fun HubProfileScreen(
    session: StoredSession?,
    onBack: () -> Unit,
    onSubscription: () -> Unit,
    onLogout: () -> Unit,
) {
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        LogisticaTopAppBar(title = "Perfil", onBack = onBack)
        Column(Modifier.padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // SessionCard accepts null, so the profile can be drawn before a session is available;
            // each line then keeps only its fixed text, such as "Login: ".
            SessionCard(session)
            // The buttons only forward taps: navigating to the subscription and signing out happen
            // in whatever the caller passes as onSubscription and onLogout.
            OutlinedButton(onClick = onSubscription, modifier = Modifier.fillMaxWidth()) { Text("Assinatura") }
            OutlinedButton(onClick = onLogout, modifier = Modifier.fillMaxWidth()) { Text("Sair") }
        }
    }
}

/** Nome, login e agência da sessão atual. */
@Composable
fun SessionCard(session: StoredSession?) {
    Column(
        Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(session?.displayName.orEmpty(), fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        Text("Login: ${session?.login.orEmpty()}", color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Number and name are joined even when one or both are missing, so a null session shows
        // "Agência  · ".
        Text("Agência ${session?.agencyNumber.orEmpty()} · ${session?.agencyName.orEmpty()}", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
