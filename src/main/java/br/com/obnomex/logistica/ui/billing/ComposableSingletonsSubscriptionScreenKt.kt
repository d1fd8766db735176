/*
 * Holds eight composable row-content lambdas. Each draws one fixed Text with its color, size and
 * weight set in place. Each is built once, when the object is initialized, through
 * composableLambdaInstance and cast to the Function3 form. That form takes a RowScope, the
 * Composer and an Int of change flags.
 */
@file:Suppress("ktlint")

package br.com.obnomex.logistica.ui.billing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object ComposableSingletonsSubscriptionScreenKt {
    /**
     * Mint with SemiBold is the same styling that lambda_7 and lambda_8 use.
     */
    internal var lambda_1: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1196627206, false) @Composable { _: RowScope ->
            Text(text = "Sair", color = Mint, fontWeight = FontWeight.SemiBold)
        } as Function3<RowScope, Composer, Int, Unit>

    /**
     * The label is the Unicode minus sign, not a hyphen. It shares Mint, 22.sp and Bold with the
     * plus in lambda_3, so the two look alike.
     */
    internal var lambda_2: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1294220449, false) @Composable { _: RowScope ->
            Text(text = "\u2212", color = Mint, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        } as Function3<RowScope, Composer, Int, Unit>

    internal var lambda_3: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-166558888, false) @Composable { _: RowScope ->
            Text(text = "+", color = Mint, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        } as Function3<RowScope, Composer, Int, Unit>

    /**
     * No color is passed, so this label takes the enclosing content color. It is the only label
     * here sized 16.sp.
     */
    internal var lambda_4: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-562840893, false) @Composable { _: RowScope ->
            Text(text = "Come\u00E7ar a usar o app", fontSize = 16.sp, fontWeight = FontWeight.Bold)
        } as Function3<RowScope, Composer, Int, Unit>

    internal var lambda_5: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1640191033, false) @Composable { _: RowScope ->
            Text(text = "Gerar novo Pix", color = Muted)
        } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Calling copy with alpha 0.8f keeps Muted's hue but sets its opacity to 80%. This makes the
     * label dimmer and smaller than the one in lambda_5.
     */
    internal var lambda_6: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(156359933, false) @Composable { _: RowScope ->
            Text(text = "Abrir no navegador", color = Muted.copy(alpha = 0.8f), fontSize = 12.sp)
        } as Function3<RowScope, Composer, Int, Unit>

    internal var lambda_7: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(2141954262, false) @Composable { _: RowScope ->
            Text(text = "Voltar ao in\u00EDcio (sem bipar ainda)", color = Mint, fontWeight = FontWeight.SemiBold)
        } as Function3<RowScope, Composer, Int, Unit>

    /**
     * No size is set, so this label uses the default text style size.
     */
    internal var lambda_8: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1121794152, false) @Composable { _: RowScope ->
            Text(text = "Atualizar status da assinatura", color = Mint, fontWeight = FontWeight.SemiBold)
        } as Function3<RowScope, Composer, Int, Unit>
}
