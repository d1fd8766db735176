/*
 * Renders a three-step form for creating an agency and its first manager login, driven entirely by
 * an AuthUiState passed in by the caller. The text fields, the terms checkbox and the step buttons
 * only report changes through callbacks, so the caller must feed updated state back for any edit
 * or step change to appear. The step number chooses both the field group in the middle and the
 * action button at the bottom, and the final button hands off to onCreateAgency. No input
 * validation happens here; moving forward just calls onStepChange with the next number.
 */
package br.com.obnomex.logistica.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.obnomex.logistica.ui.common.LogisticaTopAppBar
import br.com.obnomex.logistica.ui.theme.LogisticaTheme
import br.com.obnomex.logistica.ui.theme.logisticaTextFieldColors

/**
 * Stateless apart from the remembered scroll position. Field contents survive switching steps
 * because every field reads from state, not from local state. isBusy disables the step buttons,
 * the create button and the back-to-login button, while message, isError and termsAccepted control
 * the feedback line and the final action.
 */
@Composable
fun CreateAgencyScreen(
    state: AuthUiState,
    onBack: () -> Unit,
    onAgencyNameChange: (String) -> Unit,
    onEmailChange: (String) -> Unit,
    onDisplayNameChange: (String) -> Unit,
    onLoginChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onConfirmPasswordChange: (String) -> Unit,
    onTermsChange: (Boolean) -> Unit,
    onStepChange: (Int) -> Unit,
    onCreateAgency: () -> Unit
) {
    // Clamps whatever step the state carries into 1..3 so the header, the progress bar and both
    // when-blocks agree; for example, a step of 0 renders as step 1 and a step of 5 as step 3.
    val step = state.createAgencyStep.coerceIn(1, 3)

    // The outer column fills the screen so the top bar stays fixed while only the inner column
    // scrolls.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // The app bar's back action uses the same onBack as the bottom link, but it receives it
        // without any isBusy condition.
        LogisticaTopAppBar(title = "Criar sua agência", onBack = onBack)

        // weight(1f) gives the form the height left under the app bar. imePadding comes before
        // verticalScroll so the scrollable area shrinks above the soft keyboard and the lower
        // fields can be scrolled into view.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
        Text(
            "Configure sua operação e crie o acesso da gerência.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 14.sp
        )

        // The header shows the clamped step, not the raw value from state.
        Text(
            text = "Etapa $step de 3",
            color = MaterialTheme.colorScheme.primary,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
        // Progress is the step divided by 3, so steps 1, 2 and 3 show about 33%, about 67% and a
        // full bar.
        LinearProgressIndicator(
            progress = { step / 3f },
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp),
            color = MaterialTheme.colorScheme.primary,
            trackColor = MaterialTheme.colorScheme.surface
        )

        // Picks the field group for the current step; because of the clamp above, the else branch
        // only ever sees 3.
        when (step) {
            1 -> {
                Text(
                    text = "Dados da operação",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "Comece informando os dados da sua agência",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp
                )
                // The step 1 fields show the agency name and e-mail from state; the typed text
                // changes only after onAgencyNameChange or onEmailChange updates that state.
                OutlinedTextField(
                    value = state.agencyName,
                    onValueChange = onAgencyNameChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Nome da agência") },
                    placeholder = { Text("Ex.: Transportadora Centro") },
                    singleLine = true,
                    colors = logisticaTextFieldColors()
                )
                // The Email keyboard type only changes the on-screen keyboard layout; it does not
                // reject malformed addresses.
                OutlinedTextField(
                    value = state.email,
                    onValueChange = onEmailChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("E-mail da agência") },
                    placeholder = { Text("contato@empresa.example") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    singleLine = true,
                    colors = logisticaTextFieldColors()
                )
                // Hint row. The icon has no content description, so screen readers announce only
                // the text beside it.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Shield,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                    Text(
                        text = "Use um e-mail válido — serve para recuperar o número da agência.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp
                    )
                }
            }
            2 -> {
                Text(
                    text = "Responsável",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                // Step 2 collects the manager's display name, login and password pair. Nothing
                // here compares password with confirmPassword or enforces the six-character
                // minimum mentioned in the placeholder.
                OutlinedTextField(
                    value = state.displayName,
                    onValueChange = onDisplayNameChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Seu nome") },
                    placeholder = { Text("Ex.: Carla Nunes") },
                    singleLine = true,
                    colors = logisticaTextFieldColors()
                )
                OutlinedTextField(
                    value = state.login,
                    onValueChange = onLoginChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Usuário (login)") },
                    placeholder = { Text("gerente") },
                    singleLine = true,
                    colors = logisticaTextFieldColors()
                )
                // PasswordVisualTransformation masks only what is drawn; the full text still flows
                // through onPasswordChange and sits in state.password.
                OutlinedTextField(
                    value = state.password,
                    onValueChange = onPasswordChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Senha") },
                    placeholder = { Text("Mínimo 6 caracteres") },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    singleLine = true,
                    colors = logisticaTextFieldColors()
                )
                OutlinedTextField(
                    value = state.confirmPassword,
                    onValueChange = onConfirmPasswordChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Confirmar senha") },
                    placeholder = { Text("Repita a senha") },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    singleLine = true,
                    colors = logisticaTextFieldColors()
                )
            }
            else -> {
                Text(
                    text = "Plano e pagamento",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                // A rounded surface card with explanatory text about the trial and payment; it is
                // static and reads nothing from state.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(16.dp))
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(
                        text = "Teste grátis ou Pix",
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        text = "Aparelho novo: 30 dias de teste com bipagem liberada. Se este celular (ou CNPJ) já tiver agência, cria mesmo assim — bipagem só após o Pix.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.sp
                    )
                    Text(
                        text = "Anote o número da agência gerado — motoristas usam no login.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.sp
                    )
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The checkbox reflects state.termsAccepted, which also gates the create
                    // button further down.
                    Checkbox(
                        checked = state.termsAccepted,
                        onCheckedChange = onTermsChange
                    )
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = "Li e aceito os termos de uso e a política de privacidade.",
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 13.sp
                        )
                        // The URI handler is read here, during composition, because a
                        // CompositionLocal cannot be read inside the onClick lambdas that use it.
                        val uriHandler = LocalUriHandler.current
                        Row {
                            // Each button opens a fixed web page through the platform URI handler;
                            // neither one touches the checkbox or any state.
                            TextButton(onClick = { uriHandler.openUri("https://logistica.example/termos") }) {
                                Text("Termos", fontSize = 12.sp)
                            }
                            TextButton(onClick = { uriHandler.openUri("https://logistica.example/privacidade") }) {
                                Text("Privacidade", fontSize = 12.sp)
                            }
                        }
                    }
                }
            }
        }

        // A blank or whitespace-only message hides the line entirely; otherwise isError switches
        // it between the error color and the muted text color.
        if (state.message.isNotBlank()) {
            Text(
                text = state.message,
                color = if (state.isError) MaterialTheme.colorScheme.error
                else MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp
            )
        }

            // The action area sits inside the scrolling column, so on small screens the user may
            // have to scroll down to reach it.
            Spacer(modifier = Modifier.height(8.dp))
            // Chooses the bottom button from the same clamped step. Steps 1 and 2 advance by
            // calling onStepChange with the next number, and no button goes back a single step.
            when (step) {
            1 -> {
                // Disabled while isBusy; pressing it does not check the step 1 fields before
                // advancing.
                Button(
                    onClick = { onStepChange(2) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    enabled = !state.isBusy,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = MaterialTheme.colorScheme.onPrimary
                    )
                ) {
                    Text("Próximo", fontWeight = FontWeight.SemiBold)
                }
            }
            2 -> {
                Button(
                    onClick = { onStepChange(3) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    enabled = !state.isBusy,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = MaterialTheme.colorScheme.onPrimary
                    )
                ) {
                    Text("Próximo", fontWeight = FontWeight.SemiBold)
                }
            }
            else -> {
                // The final button needs isBusy to be false and termsAccepted to be true, so
                // unchecking the box disables it even when every field is filled.
                Button(
                    onClick = onCreateAgency,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    enabled = !state.isBusy && state.termsAccepted,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = MaterialTheme.colorScheme.onPrimary
                    )
                ) {
                    // The label switches to progress text while isBusy, which is also when the
                    // button is disabled.
                    Text(
                        if (state.isBusy) "Criando…" else "Criar agência e entrar",
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }

            // Leaves the whole flow through onBack and, unlike the app bar, is disabled while
            // isBusy is true.
            TextButton(onClick = onBack, enabled = !state.isBusy) {
                Text("Voltar ao login")
            }
        }
    }
}

/**
 * The preview shows step 3 with the terms accepted, so the plan card, the checkbox and the create
 * button can be checked visually. Every callback is a no-op, so nothing in the preview reacts to
 * taps.
 */
@Preview(showBackground = true, backgroundColor = 0xFF0A0A0C)
@Composable
private fun CreateAgencyScreenPreview() {
    LogisticaTheme {
        CreateAgencyScreen(
            state = AuthUiState(
                screen = AuthScreenMode.CREATE_AGENCY,
                agencyName = "Transportadora Centro",
                displayName = "Carla Nunes",
                login = "gerente",
                createAgencyStep = 3,
                termsAccepted = true
            ),
            onBack = {},
            onAgencyNameChange = {},
            onEmailChange = {},
            onDisplayNameChange = {},
            onLoginChange = {},
            onPasswordChange = {},
            onConfirmPasswordChange = {},
            onTermsChange = {},
            onStepChange = {},
            onCreateAgency = {}
        )
    }
}
