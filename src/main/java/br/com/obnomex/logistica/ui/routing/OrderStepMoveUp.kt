/*
 * Binds a fixed stop index to onMoveUp as a no-argument callback.
 */
package br.com.obnomex.logistica.ui.routing

private class OrderStepMoveUp(
    private val onMoveUp: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() { onMoveUp(index) }
}
