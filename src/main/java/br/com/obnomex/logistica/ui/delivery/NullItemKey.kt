/*
 * Supplies a key function that returns null for every item.
 */
package br.com.obnomex.logistica.ui.delivery

object NullItemKey : Function1<Any?, Void?> {
    override fun invoke(value: Any?): Void? = null
}
