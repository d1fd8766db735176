/*
 * Maps a list index to key(items[index]), for index-based lazy lists.
 */
package br.com.obnomex.logistica.ui.hub

class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
