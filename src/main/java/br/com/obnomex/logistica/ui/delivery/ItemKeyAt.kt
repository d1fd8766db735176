/*
 * Turns a per-item key function into one that takes a list index, looking the item up first.
 */
package br.com.obnomex.logistica.ui.delivery

private class ItemKeyAt(private val key: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
