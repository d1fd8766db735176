/*
 * Holds composable content lambdas as fields of one object, so each lambda is built once and the
 * same instance is handed out on every use.
 */
package br.com.obnomex.logistica.ui.review

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Lambdas do conteúdo da revisão de custódia extraídos para singletons estáveis. */
internal object ComposableSingletonsCustodyReviewScreenKt {
    /**
     * Lazy-list item content whose message uses onBackground at 0.6 alpha, so it reads dimmer than
     * regular text.
     */
    @JvmField
    val emptyRouteHint: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Nenhum pacote na rota. Assuma a rota primeiro.",
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
        )
    }

    /**
     * Row-scoped label slot content: fixed 16 sp semi-bold text.
     */
    @JvmField
    val auditButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Auditoria", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }

    /**
     * Tinted with the theme's primary color instead of the surrounding content color.
     */
    @JvmField
    val closeCameraButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Fechar câmera", color = MaterialTheme.colorScheme.primary)
    }
}
