/*
 * Renders one checked package code as a styled row in the delivery form's list.
 */
package br.com.obnomex.logistica.ui.delivery

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * One checked package code in the delivery form's list.
 */
@Composable
internal fun CheckedItemRow(code: String) {
    // Order matters: fillMaxWidth, then background, then padding makes the rounded Green fill span
    // the full width and enclose the 14dp padding around the text.
    Text(text = code, modifier = Modifier.fillMaxWidth().background(Green, RoundedCornerShape(12.dp)).padding(14.dp), color = Color.White, fontWeight = FontWeight.SemiBold)
}
