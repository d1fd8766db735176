/*
 * Turns an item-to-content-type function into an index lookup over items; an out-of-range index
 * throws.
 */
package br.com.obnomex.logistica.ui.hub

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
