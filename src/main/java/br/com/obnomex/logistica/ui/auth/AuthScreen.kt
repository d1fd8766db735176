/*
 * Shows the authentication flow by reading the view model's state and drawing the sub-screen
 * chosen by its screen mode, then reporting a successful login to the caller. Data flows one way:
 * each field shows a value from AuthUiState and sends edits to a view model method, whose new
 * state recomposes the UI. AuthScreen prepares the login screen once, watches the loggedIn flag,
 * and hands each mode to its own composable. RecoveryScreens uses one layout for three modes and
 * switches the title, fields, submit action and button label on the same screen value, so a new
 * mode must be added to each of those branches.
 */
package br.com.obnomex.logistica.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import br.com.obnomex.logistica.ui.common.safeStatusBar
import br.com.obnomex.logistica.ui.theme.logisticaTextFieldColors

/**
 * Entry point for the auth flow; navigation away happens only through onLoggedIn, while moving
 * between auth modes is handled inside the view model's state.
 */
@Composable
fun AuthScreen(
    viewModel: AuthViewModel,
    onLoggedIn: () -> Unit,
) {
    // Collection follows the lifecycle, so state is only gathered while the host is at least
    // started.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on Unit, so this runs once each time AuthScreen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.prepareLoginScreen()
    }

    // Restarts whenever loggedIn changes; if the first state already has loggedIn true, onLoggedIn
    // fires on the first composition. onLoggedIn is not a key, so passing a new lambda does not
    // call it again.
    LaunchedEffect(state.loggedIn) {
        if (state.loggedIn) onLoggedIn()
    }

    // Any mode not listed here falls to the else branch and draws nothing.
    when (state.screen) {
        AuthScreenMode.LOGIN -> LoginScreen(
            state = state,
            onAgencyNumberChange = viewModel::onAgencyNumberChange,
            onChangeAgency = viewModel::startChangeAgency,
            onConfirmAgency = viewModel::confirmAgency,
            onSelectProfile = viewModel::selectProfile,
            onOtherLogin = viewModel::showOtherLogin,
            onLoginChange = viewModel::onLoginChange,
            onPasswordChange = viewModel::onPasswordChange,
            onSubmit = viewModel::submit,
            onBiometricLogin = viewModel::submitBiometric,
            onForgotPassword = viewModel::openForgotPassword,
            onRecoverAgency = viewModel::openRecoverAgency,
            onCreateAgency = viewModel::openCreateAgency,
        )

        // Login and password edits go to the same view model methods the login screen uses, so
        // both screens read and write the same state fields.
        AuthScreenMode.CREATE_AGENCY -> {
            CreateAgencyScreen(
                state = state,
                onBack = viewModel::backToLogin,
                onAgencyNameChange = viewModel::onAgencyNameChange,
                onEmailChange = viewModel::onEmailChange,
                onDisplayNameChange = viewModel::onDisplayNameChange,
                onLoginChange = viewModel::onLoginChange,
                onPasswordChange = viewModel::onPasswordChange,
                onConfirmPasswordChange = viewModel::onConfirmPasswordChange,
                onTermsChange = viewModel::onTermsAcceptedChange,
                onStepChange = viewModel::onCreateAgencyStepChange,
                onCreateAgency = viewModel::createAgencyAndEnter,
            )
        }

        // These three modes share one composable, which picks its content from state.screen again.
        AuthScreenMode.FORGOT_PASSWORD,
        AuthScreenMode.RESET_PASSWORD,
        AuthScreenMode.RECOVER_AGENCY,
        -> RecoveryScreens(state = state, viewModel = viewModel)

        else -> Unit
    }
}

@Composable
private fun RecoveryScreens(
    state: AuthUiState,
    viewModel: AuthViewModel,
) {
    // The column scrolls, so lower fields and the button stay reachable on short screens; the
    // padding comes after verticalScroll and so insets the scrolled content.
    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeStatusBar()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // RECOVER_AGENCY is handled by the else branch here and in the field, action and label
        // branches below.
        val title = when (state.screen) {
            AuthScreenMode.FORGOT_PASSWORD -> "Esqueci a senha"
            AuthScreenMode.RESET_PASSWORD -> "Nova senha"
            else -> "Lembrar agência / login"
        }
        Text(
            title,
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
        )
        when (state.screen) {
            // Forgot password collects the email, agency number and login; the view model decides
            // which of these it needs.
            AuthScreenMode.FORGOT_PASSWORD -> {
                OutlinedTextField(
                    value = state.email,
                    onValueChange = viewModel::onEmailChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("E-mail cadastrado") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    singleLine = true,
                    colors = logisticaTextFieldColors(),
                )
                OutlinedTextField(
                    value = state.agencyNumber,
                    onValueChange = viewModel::onAgencyNumberChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Número da agência") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    colors = logisticaTextFieldColors(),
                )
                OutlinedTextField(
                    value = state.login,
                    onValueChange = viewModel::onLoginChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Login") },
                    singleLine = true,
                    colors = logisticaTextFieldColors(),
                )
            }

            // Reset password pairs the email with the received code and the new password.
            AuthScreenMode.RESET_PASSWORD -> {
                OutlinedTextField(
                    value = state.email,
                    onValueChange = viewModel::onEmailChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("E-mail") },
                    singleLine = true,
                    colors = logisticaTextFieldColors(),
                )
                OutlinedTextField(
                    value = state.recoveryCode,
                    onValueChange = viewModel::onRecoveryCodeChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Código recebido") },
                    singleLine = true,
                    colors = logisticaTextFieldColors(),
                )
                // The new password is masked on screen, but the state still holds the plain text.
                OutlinedTextField(
                    value = state.newPassword,
                    onValueChange = viewModel::onNewPasswordChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Nova senha") },
                    visualTransformation = PasswordVisualTransformation(),
                    singleLine = true,
                    colors = logisticaTextFieldColors(),
                )
            }

            else -> {
                OutlinedTextField(
                    value = state.email,
                    onValueChange = viewModel::onEmailChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("E-mail cadastrado") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    singleLine = true,
                    colors = logisticaTextFieldColors(),
                )
            }
        }

        // A blank message leaves out the whole line; isError picks the error color over the
        // neutral one, so one field serves for both feedback and failures.
        if (state.message.isNotBlank()) {
            Text(
                state.message,
                color = if (state.isError) {
                    MaterialTheme.colorScheme.error
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
                fontSize = 13.sp,
            )
        }

        // The action switch must stay in step with the title and the field branches above; for
        // example, in RESET_PASSWORD it calls submitResetPassword, which reads the code and new
        // password typed above.
        Button(
            onClick = {
                when (state.screen) {
                    AuthScreenMode.FORGOT_PASSWORD -> viewModel.submitForgotPassword()
                    AuthScreenMode.RESET_PASSWORD -> viewModel.submitResetPassword()
                    else -> viewModel.submitRecoverAgency()
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            enabled = !state.isBusy,
            shape = RoundedCornerShape(14.dp),
        ) {
            // While busy, the label becomes "Aguarde…" for every mode; otherwise it names the
            // action for the current screen.
            Text(
                if (state.isBusy) {
                    "Aguarde…"
                } else {
                    when (state.screen) {
                        AuthScreenMode.FORGOT_PASSWORD -> "Enviar código"
                        AuthScreenMode.RESET_PASSWORD -> "Salvar nova senha"
                        else -> "Enviar dados por e-mail"
                    }
                },
                fontWeight = FontWeight.SemiBold,
            )
        }

        // Leaves recovery through the view model, so the typed fields stay in the shared state
        // unless backToLogin clears them.
        TextButton(
            onClick = { viewModel.backToLogin() },
            content = { Text("Voltar ao login") },
        )
    }
}
