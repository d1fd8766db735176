/*
 * Renders a CPF input whose text is always rebuilt from the caller's raw digit string, so the
 * caller owns the value and this composable only displays it and reports edits. On every change
 * the field's text is reduced to digits with Cpf.digitsOnly and passed to onDigitsChange. The
 * caller's value is then shown through Cpf.formatTypedOnly. The colours of the text, outline,
 * background and helper line all follow fieldState. A static underscore mask is drawn beneath the
 * editable text to show the positions not yet typed.
 */
package br.com.obnomex.logistica.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.obnomex.logistica.domain.document.Cpf

private val ValidGreen = Color(0xFF1B8A5A)
private val ValidBg = Color(0xFFD8F3E4)
private val InvalidRed = Color(0xFFB3261E)
private val InvalidBg = Color(0xFFFCE8E8)
private val MaskMuted = Color(0xFFB8C9C2)

/**
 * [digits] são dígitos brutos. A máscara visual usa `_` para as posições ainda não digitadas.
 */
@Composable
fun CpfMaskField(digits: String,
                 onDigitsChange: (String) -> Unit,
                 fieldState: Cpf.FieldState,
                 modifier: Modifier = Modifier,
                 label: String = "CPF",
                 focusRequester: FocusRequester? = null,
                 onFocused: (() -> Unit)? = null) {
    // Recomputed on each recomposition from digits, so whatever the caller passes back is exactly
    // what the field shows.
    val formatted = Cpf.formatTypedOnly(digits)

    // EMPTY uses the muted mask colour, while TYPING uses the theme's normal text colour.
    val textColor = when (fieldState) {
        Cpf.FieldState.VALID -> ValidGreen
        Cpf.FieldState.INVALID -> InvalidRed
        Cpf.FieldState.EMPTY -> MaskMuted
        Cpf.FieldState.TYPING -> MaterialTheme.colorScheme.onSurface
    }
    // Only VALID and INVALID get a coloured outline; EMPTY and TYPING share the theme outline.
    val outlineColor = when (fieldState) {
        Cpf.FieldState.VALID -> ValidGreen
        Cpf.FieldState.INVALID -> InvalidRed
        else -> MaterialTheme.colorScheme.outline
    }
    // The background is transparent unless the state is VALID or INVALID.
    val bgTint = when (fieldState) {
        Cpf.FieldState.VALID -> ValidBg
        Cpf.FieldState.INVALID -> InvalidBg
        else -> Color.Transparent
    }

    // The monospace font and fixed letter spacing let the typed characters line up with the mask
    // text drawn beneath them.
    val textStyle = TextStyle(
        color = textColor,
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.Monospace,
        letterSpacing = 1.sp,
    )

    // remember keeps the same internal requester across recompositions, so focus requests are not
    // lost.
    val internalFr = remember { FocusRequester() }
    // A caller-supplied requester takes precedence, letting outside code move focus here; the
    // clickable box uses the same requester.
    val fr = focusRequester ?: internalFr

    // The caller receives only the digits from the edited text; any other characters, including
    // those from formatting, are stripped out.
    fun handleDigits(next: TextFieldValue) {
        onDigitsChange(Cpf.digitsOnly(next.text))
    }

    Column(modifier = modifier.fillMaxWidth()) {
        Text(
            text = label,
            modifier = Modifier.padding(start = 4.dp, bottom = 4.dp),
            color = outlineColor,
            fontSize = 12.sp,
        )

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = bgTint, shape = RoundedCornerShape(8.dp))
                .border(width = 1.5.dp, color = outlineColor, shape = RoundedCornerShape(8.dp))
                .clickable { fr.requestFocus() }
                .padding(horizontal = 16.dp, vertical = 16.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // Drawn first inside the Box, so it sits under the BasicTextField at the same start
            // alignment.
            Text(
                text = "___.___.___-__",
                style = textStyle.copy(color = MaskMuted.copy(alpha = 0.55f)),
            )
            // The selection is always set to the end of the formatted text, so after every
            // recomposition the cursor returns to the end.
            BasicTextField(
                value = TextFieldValue(formatted, TextRange(formatted.length)),
                onValueChange = ::handleDigits,
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(fr)
                    .onFocusChanged { focusState ->
                        if (focusState.isFocused) onFocused?.invoke()
                    },
                textStyle = textStyle,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                cursorBrush = SolidColor(textColor),
            )
        }

        // Before a verdict, the helper line repeats the mask pattern instead of a message.
        val supporting = when (fieldState) {
            Cpf.FieldState.VALID -> "CPF válido"
            Cpf.FieldState.INVALID -> "CPF inválido"
            else -> "___.___.___-__"
        }
        val supportingColor = when (fieldState) {
            Cpf.FieldState.VALID -> ValidGreen
            Cpf.FieldState.INVALID -> InvalidRed
            else -> MaskMuted
        }
        Text(
            text = supporting,
            modifier = Modifier.padding(start = 4.dp, top = 4.dp),
            color = supportingColor,
            fontSize = 12.sp,
            fontFamily = when (fieldState) {
                // The monospace font is used only while the mask pattern is shown, so it matches
                // the field above; the verdict messages use the default font.
                Cpf.FieldState.EMPTY, Cpf.FieldState.TYPING -> FontFamily.Monospace
                else -> FontFamily.Default
            },
        )
    }
}
