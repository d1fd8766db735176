// Stand-in: no camera/barcode library is served in this build, so nothing is read here; codes come in through manual entry.
package br.com.obnomex.logistica.ui.scan

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Renders a fixed black panel with a notice pointing to keyboard entry. Whatever manual input the
 * caller offers supplies the codes.
 */
@Composable
fun CameraBarcodeScanner(modifier: Modifier = Modifier, onScan: (String, String?) -> Unit) {
    Box(modifier.background(Color.Black), contentAlignment = Alignment.Center) {
        Text(
            "Câmera indisponível. Use o teclado para digitar o código.",
            modifier = Modifier.padding(24.dp),
            color = Color.White,
            textAlign = TextAlign.Center,
        )
    }
}
