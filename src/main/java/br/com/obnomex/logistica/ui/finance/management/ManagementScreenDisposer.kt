/*
 * Cleanup result for a Compose DisposableEffect: when the effect leaves composition or restarts,
 * it removes the observer from the owner's lifecycle, so no further events reach it.
 */
package br.com.obnomex.logistica.ui.finance.management

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class ManagementScreenDisposer(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() = lifecycleOwner.lifecycle.removeObserver(observer)
}
