/*
 * Progress supplier that clamps the stored value into 0..1; for example, 1.3 yields 1.0.
 */
package br.com.obnomex.logistica.ui.finance.management

internal class SuccessRateProgress(private val progress: Float) : () -> Float {
    override fun invoke(): Float = progress.coerceIn(0f, 1f)
}
