/*
 * Removes a lifecycle observer when a disposable effect is disposed, so the observer stops
 * receiving lifecycle events once the effect leaves composition.
 */
package br.com.obnomex.logistica.ui.delivery

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class ObserverDisposableEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
