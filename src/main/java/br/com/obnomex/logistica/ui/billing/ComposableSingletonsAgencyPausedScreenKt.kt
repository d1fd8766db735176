/*
 * Holds two composable row-content lambdas. Each ignores its RowScope receiver and draws one fixed
 * text. Both are built once, when the object is initialized, and exposed as internal vars.
 */
@file:Suppress("ktlint")

package br.com.obnomex.logistica.ui.billing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsAgencyPausedScreenKt {
    /**
     * Passing false marks each lambda as untracked, which fits because neither body reads any
     * value that could change.
     */
    internal var lambda_1: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1171230062, false) @Composable { _: RowScope ->
            Text(text = "Verificar novamente")
        } as Function3<RowScope, Composer, Int, Unit>

    internal var lambda_2: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-122688688, false) @Composable { _: RowScope ->
            Text(text = "Sair")
        } as Function3<RowScope, Composer, Int, Unit>
}
