/*
 * Lets an operator type a package code by hand, or pick codes from a list, when the camera cannot
 * read one. ScanScreenHeader puts a keyboard action in the top bar that opens
 * ManualCodeEntryDialog. In that dialog, typed text goes through submitManual, which checks it
 * with PackageCodeNormalizer and either passes the normalized code to onConfirmRaw or shows a
 * local error. When the caller supplies selectableCodes, the dialog can switch to
 * PackageSelectionDialog, which returns the chosen codes through onConfirmSelected. The
 * isProcessing flag disables input, dismissal and confirmation in both dialogs.
 */
package br.com.obnomex.logistica.ui.scan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Keyboard
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.obnomex.logistica.domain.packageid.PackageCodeNormalizer
import br.com.obnomex.logistica.domain.packageid.PackageCodeParseResult
import br.com.obnomex.logistica.ui.common.LogisticaTopAppBar
import br.com.obnomex.logistica.ui.common.packageCodeKeyboardOptions
import br.com.obnomex.logistica.ui.management.managementMuted
import br.com.obnomex.logistica.ui.theme.logisticaTextFieldColors

import kotlinx.coroutines.delay

/**
 * Header de scanner com atalho para digitação manual no topo.
 */
@Composable
fun ScanScreenHeader(
    title: String,
    onBack: () -> Unit,
    onManualEntryClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The keyboard action icon only calls onManualEntryClick, so showing the dialog is up to the
    // caller.
    LogisticaTopAppBar(
        title = title,
        onBack = onBack,
        actionIcon = Icons.Outlined.Keyboard,
        actionContentDescription = "Digitar código manualmente",
        onAction = onManualEntryClick,
        modifier = modifier,
    )
}

/**
 * Shows the typing dialog, or the list dialog in its place, while visible is true. The caller owns
 * visibility, processing state and the server-side errorMessage. This composable owns only the
 * typed text, the local validation error and the typing/list mode.
 */
@Composable
fun ManualCodeEntryDialog(
    visible: Boolean,
    isProcessing: Boolean,
    errorMessage: String?,
    onDismiss: () -> Unit,
    onConfirmRaw: (String) -> Unit,
    onClearError: () -> Unit = {},
    selectableCodes: List<String>? = null,
    onConfirmSelected: (List<String>) -> Unit = {},
) {
    // Returning early removes the remembered state below from composition, so each reopening
    // starts with empty text, no local error and typing mode.
    if (!visible) return

    // Holds the typed code with all whitespace already removed by onValueChange.
    var value by remember { mutableStateOf("") }
    // Set only by submitManual on rejection. It takes precedence over errorMessage when shown.
    var localError by remember { mutableStateOf<String?>(null) }
    // When true and selectableCodes is non-null, the list dialog replaces the typing dialog.
    var selectFromList by remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current

    // The effect runs only when the dialog enters composition while visible. The 120 ms delay lets
    // the dialog's text field attach focusRequester before focus is requested and the soft
    // keyboard is shown.
    LaunchedEffect(visible) {
        if (!visible) return@LaunchedEffect
        value = ""
        localError = null
        delay(120)
        focusRequester.requestFocus()
        keyboardController?.show()
    }

    // Both conditions are needed. If selectableCodes becomes null while in list mode, the typing
    // dialog is shown again.
    if (selectFromList && selectableCodes != null) {
        PackageSelectionDialog(
            codes = selectableCodes,
            isProcessing = isProcessing,
            onBackToTyping = { selectFromList = false },
            onDismiss = onDismiss,
            onConfirm = onConfirmSelected,
        )
        // Returning here keeps the typing dialog out of composition, so only one dialog is on
        // screen.
        return
    }

    // With localError "Código inválido" and errorMessage "Falha no servidor", only "Código
    // inválido" is displayed. An edit clears both.
    val displayError = localError ?: errorMessage

    // Outside taps and the back gesture are ignored while processing, so the dialog cannot close
    // mid-request.
    AlertDialog(
        onDismissRequest = { if (!isProcessing) onDismiss() },
        title = { Text("Adicionar manualmente") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(
                    text = "Use esta opção quando a câmera não conseguir ler o código.",
                    color = managementMuted,
                    fontSize = 13.sp,
                )
                // Each edit strips every whitespace character, so "AB 12\n3" becomes "AB123". It
                // also clears the local error and asks the caller to clear its own error.
                OutlinedTextField(
                    value = value,
                    onValueChange = {
                        value = it.filter { ch -> !ch.isWhitespace() }
                        localError = null
                        onClearError()
                    },
                    label = { Text("ID do Pacote") },
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusRequester),
                    enabled = !isProcessing,
                    keyboardOptions = packageCodeKeyboardOptions(ImeAction.Done),
                    keyboardActions = KeyboardActions(
                        onDone = { submitManual(value, isProcessing, { localError = it }, onConfirmRaw) },
                    ),
                    singleLine = true,
                    colors = logisticaTextFieldColors(),
                )
                // Null, empty or blank errors leave no gap in the layout.
                if (!displayError.isNullOrBlank()) {
                    Text(
                        text = displayError,
                        color = MaterialTheme.colorScheme.error,
                        fontSize = 13.sp,
                    )
                }
                if (isProcessing) {
                    Text(
                        text = "Processando…",
                        color = managementMuted,
                        fontSize = 13.sp,
                    )
                }
                // The button appears whenever a list is supplied, even an empty one. The list
                // dialog then shows its empty-state text. The keyboard is hidden because the list
                // dialog has no focus handling.
                if (selectableCodes != null) {
                    OutlinedButton(
                        onClick = {
                            localError = null
                            onClearError()
                            keyboardController?.hide()
                            selectFromList = true
                        },
                        enabled = !isProcessing,
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                    ) {
                        Text("Selecionar pacote da lista")
                    }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = { submitManual(value, isProcessing, { localError = it }, onConfirmRaw) },
                enabled = !isProcessing && value.isNotBlank(),
                modifier = Modifier.height(44.dp),
                shape = RoundedCornerShape(12.dp),
            ) {
                // Enabled only for non-empty text, since whitespace never survives onValueChange.
                // Both this button and the IME Done action go through submitManual.
                Text("Processar", fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !isProcessing) {
                Text("Cancelar")
            }
        },
    )
}

/**
 * Validação leve no cliente; códigos rejeitados viram erro local.
 */
internal fun submitManual(
    raw: String,
    isProcessing: Boolean,
    setLocalError: (String) -> Unit,
    onConfirmRaw: (String) -> Unit,
) {
    // This guard drops repeated submits, for example a Done key pressed while a request is
    // running.
    if (isProcessing) return
    // Trimming matters only for callers that pass untrimmed text. The dialog's value never
    // contains whitespace.
    val code = raw.trim()
    // The literal "MANUAL" is passed as the normalizer's second argument. Only Ok and Rejected
    // results are handled.
    when (val parsed = PackageCodeNormalizer.fromScan(code, "MANUAL")) {
        is PackageCodeParseResult.Ok -> onConfirmRaw(parsed.code.value)
        is PackageCodeParseResult.Rejected -> {
            // Two known reason phrases become short messages, checked case-insensitively in this
            // order, so a reason containing both phrases gets "Código auxiliar não aceito". Any
            // other reason is shown unchanged.
            val message = when {
                parsed.reason.contains("não é ID", ignoreCase = true) -> "Código auxiliar não aceito"
                parsed.reason.contains("Não foi possível", ignoreCase = true) -> "Código inválido"
                else -> parsed.reason
            }
            // A rejection never reaches onConfirmRaw. The error stays until the next edit or mode
            // switch.
            setLocalError(message)
        }
    }
}

/**
 * Lets the operator search a supplied list of codes and tick one or more. It returns them through
 * onConfirm in the list's original order. Its query and selection are discarded when it leaves
 * composition, for example after onBackToTyping.
 */
@Composable
private fun PackageSelectionDialog(
    codes: List<String>,
    isProcessing: Boolean,
    onBackToTyping: () -> Unit,
    onDismiss: () -> Unit,
    onConfirm: (List<String>) -> Unit,
) {
    // The raw query keeps its whitespace. Whitespace is removed only when filtering.
    var query by remember { mutableStateOf("") }
    // Selection is a set of code strings, not positions, so it survives changes to the filter.
    var selected by remember { mutableStateOf(emptySet<String>()) }
    // Recomputed only when codes or query change. The query " ab 1" becomes "ab1" and matches
    // "XAB12" case-insensitively. An empty or all-whitespace query shows every code.
    val filtered = remember(codes, query) {
        val normalizedQuery = query.filter { !it.isWhitespace() }
        if (normalizedQuery.isEmpty()) codes
        else codes.filter { it.contains(normalizedQuery, ignoreCase = true) }
    }

    AlertDialog(
        onDismissRequest = { if (!isProcessing) onDismiss() },
        title = { Text("Selecionar da lista") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    label = { Text("Buscar um ou mais códigos") },
                    leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isProcessing,
                    keyboardOptions = packageCodeKeyboardOptions(ImeAction.Search),
                    singleLine = true,
                    colors = logisticaTextFieldColors(),
                )
                // Pluralizes the count, for example 3 gives "3 pacotes selecionados".
                Text(
                    text = when (selected.size) {
                        0 -> "Nenhum pacote selecionado"
                        1 -> "1 pacote selecionado"
                        else -> "${selected.size} pacotes selecionados"
                    },
                    color = managementMuted,
                    fontSize = 13.sp,
                )
                // An empty source list and a filter with no matches show different messages.
                if (codes.isEmpty()) {
                    Text(
                        text = "Nenhum pacote disponível para selecionar.",
                        color = managementMuted,
                        fontSize = 13.sp,
                    )
                } else if (filtered.isEmpty()) {
                    Text(
                        text = "Nenhum pacote encontrado.",
                        color = managementMuted,
                        fontSize = 13.sp,
                    )
                } else {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 320.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // A row is checked if its code is in the selected set, so codes hidden by
                        // the filter stay selected.
                        items(filtered) { code ->
                            val checked = code in selected
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // Each toggle assigns a new set, which triggers recomposition.
                                // Adding an existing code or removing an absent one leaves the set
                                // unchanged.
                                Checkbox(
                                    checked = checked,
                                    onCheckedChange = { isChecked ->
                                        selected = if (isChecked) selected + code else selected - code
                                    },
                                    enabled = !isProcessing,
                                )
                                Text(text = code)
                            }
                        }
                    }
                }
                // Calls back into the parent to return to typing mode.
                TextButton(onClick = onBackToTyping, enabled = !isProcessing) {
                    Text("Usar campo manual")
                }
            }
        },
        confirmButton = {
            Button(
                onClick = { onConfirm(codes.filter { it in selected }) },
                enabled = !isProcessing && selected.isNotEmpty(),
                modifier = Modifier.height(44.dp),
                shape = RoundedCornerShape(12.dp),
            ) {
                Text("Processar", fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !isProcessing) {
                // Cancel closes the whole manual-entry flow through onDismiss, not back to typing.
                Text("Cancelar")
            }
        },
    )
}
