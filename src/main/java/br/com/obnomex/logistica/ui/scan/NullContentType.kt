/*
 * Gives every item a null content type, whatever the item is.
 */
package br.com.obnomex.logistica.ui.scan

internal class NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
