/*
 * Builds the keyboard options for fields where package codes are typed, using a numeric
 * password-style keypad.
 */
package br.com.obnomex.logistica.ui.common

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

fun packageCodeKeyboardOptions(imeAction: ImeAction = ImeAction.Default): KeyboardOptions =
    KeyboardOptions(
        keyboardType = KeyboardType.NumberPassword,
        imeAction = imeAction
    )
