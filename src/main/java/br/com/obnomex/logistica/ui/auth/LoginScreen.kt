/*
 * Draws the whole login page from AuthUiState in one scrolling column with two modes, chosen by
 * agencyEditing. One mode shows the agency number field with Continuar; the other shows the
 * confirmed agency with the profile list, the credential fields and an optional fingerprint
 * button. Choosing a saved profile hides the login field, and the fingerprint button appears only
 * when four conditions hold together. The status message and the three help links sit outside both
 * branches, so every state shows them.
 */
package br.com.obnomex.logistica.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import br.com.obnomex.logistica.data.prefs.SavedLoginProfile
import br.com.obnomex.logistica.ui.common.safeStatusBar
import br.com.obnomex.logistica.ui.theme.logisticaTextFieldColors
import br.com.obnomex.logistica.util.BiometricAuth

/**
 * Login: first the agency number, then a saved profile (password or fingerprint) or another login
 * typed by hand. Every value comes from state; every action goes out through a callback.
 */
@Composable
fun LoginScreen(
    state: AuthUiState,
    onAgencyNumberChange: (String) -> Unit,
    onChangeAgency: () -> Unit,
    onConfirmAgency: () -> Unit,
    onSelectProfile: (SavedLoginProfile) -> Unit,
    onOtherLogin: () -> Unit,
    onLoginChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onBiometricLogin: (SavedLoginProfile) -> Unit,
    onForgotPassword: () -> Unit,
    onRecoverAgency: () -> Unit,
    onCreateAgency: () -> Unit,
) {
    // The biometric prompt needs a FragmentActivity. Under any other host the cast gives null and
    // the fingerprint button is simply left out.
    val activity = LocalContext.current as? FragmentActivity
    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeStatusBar()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Logística Entregas", fontSize = 26.sp, fontWeight = FontWeight.Bold)
        // While agencyEditing is true, only the agency field and Continuar are shown; no profile
        // or password appears until onConfirmAgency switches the mode.
        if (state.agencyEditing) {
            OutlinedTextField(
                value = state.agencyNumber,
                onValueChange = onAgencyNumberChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Número da agência") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                colors = logisticaTextFieldColors(),
            )
            Button(onClick = onConfirmAgency, modifier = Modifier.fillMaxWidth().height(52.dp), shape = RoundedCornerShape(14.dp)) {
                Text("Continuar", fontWeight = FontWeight.SemiBold)
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) lets the agency label take the free width and pushes Trocar agência
                // to the right edge.
                Text("Agência ${state.agencyNumber}", Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                TextButton(onClick = onChangeAgency) { Text("Trocar agência") }
            }
            // Saved profiles of this agency, unless the user chose to type another login.
            val profiles = if (state.showManualLogin) emptyList() else state.savedProfiles
            profiles.forEach { p ->
                val selected = p.userId == state.selectedProfileUserId
                // The selected profile is marked with a translucent primary background; tapping
                // any row only reports it through onSelectProfile.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .background(
                            if (selected) MaterialTheme.colorScheme.primary.copy(alpha = 0.18f) else MaterialTheme.colorScheme.surface,
                            RoundedCornerShape(12.dp),
                        )
                        .clickable { onSelectProfile(p) }
                        .padding(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(AuthDisplay.initials(p.displayName, p.login), fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
                    Column {
                        // A blank display name falls back to the login, so a row never shows an
                        // empty name.
                        Text(p.displayName.ifBlank { p.login }, fontWeight = FontWeight.SemiBold)
                        Text(AuthDisplay.roleLabel(p.role), fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
            // Outro login shows only while profiles is not empty, which means saved profiles exist
            // and manual login has not been chosen.
            if (profiles.isNotEmpty()) {
                TextButton(onClick = onOtherLogin) { Text("Outro login") }
            }
            // The lookup runs on the shown list, not on savedProfiles. In manual mode
            // selectedProfile is therefore always null and the login field comes back, even if a
            // selected id is still set in state.
            val selectedProfile = profiles.firstOrNull { it.userId == state.selectedProfileUserId }
            if (selectedProfile == null) {
                OutlinedTextField(
                    value = state.login,
                    onValueChange = onLoginChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Login") },
                    singleLine = true,
                    colors = logisticaTextFieldColors(),
                )
            }
            // The password field is shown whether or not a profile is selected; only the login
            // field depends on the selection.
            OutlinedTextField(
                value = state.password,
                onValueChange = onPasswordChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Senha") },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true,
                colors = logisticaTextFieldColors(),
            )
            // Disabled while isBusy, so a login in progress cannot be submitted again; the label
            // switches to Aguarde… at the same time.
            Button(
                onClick = onSubmit,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                enabled = !state.isBusy,
                shape = RoundedCornerShape(14.dp),
            ) {
                Text(if (state.isBusy) "Aguarde…" else "Entrar", fontWeight = FontWeight.SemiBold)
            }
            // The fingerprint only confirms who holds the phone; the session comes from the profile.
            if (selectedProfile != null && selectedProfile.biometricEnabled && state.biometricAvailable && activity != null) {
                // onError does nothing: a cancelled or failed prompt leaves the screen unchanged
                // and password login still works.
                OutlinedButton(
                    onClick = {
                        BiometricAuth.prompt(
                            activity = activity,
                            title = "Entrar com digital",
                            subtitle = selectedProfile.displayName,
                            onSuccess = { onBiometricLogin(selectedProfile) },
                            onError = {},
                        )
                    },
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    enabled = !state.isBusy,
                    shape = RoundedCornerShape(14.dp),
                ) {
                    Text("Entrar com digital")
                }
            }
        }

        // The text is error-coloured when isError is set and muted otherwise; a blank message
        // hides the line entirely.
        if (state.message.isNotBlank()) {
            Text(
                state.message,
                color = if (state.isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
            )
        }
        // These links sit outside the agency branch, so they can be reached even before an agency
        // number is confirmed.
        TextButton(onClick = onForgotPassword) { Text("Esqueci a senha") }
        TextButton(onClick = onRecoverAgency) { Text("Lembrar agência / login") }
        TextButton(onClick = onCreateAgency) { Text("Criar agência") }
    }
}
