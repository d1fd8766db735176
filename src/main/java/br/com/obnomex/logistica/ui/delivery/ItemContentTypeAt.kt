/*
 * Turns a per-item content-type function into one indexed by list position; an index outside items
 * throws.
 */
package br.com.obnomex.logistica.ui.delivery

private class ItemContentTypeAt(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
