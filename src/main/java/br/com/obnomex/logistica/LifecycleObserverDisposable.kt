/*
 * Disposal handle for a Compose DisposableEffect: when the effect leaves composition or restarts,
 * dispose removes the given observer from the owner's lifecycle.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
