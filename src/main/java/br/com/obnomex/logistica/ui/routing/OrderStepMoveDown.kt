/*
 * Binds a fixed stop index to onMoveDown as a no-argument callback.
 */
package br.com.obnomex.logistica.ui.routing

private class OrderStepMoveDown(
    private val onMoveDown: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() { onMoveDown(index) }
}
