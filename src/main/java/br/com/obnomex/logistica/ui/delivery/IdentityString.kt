/*
 * Provides a String function that returns its input unchanged.
 */
package br.com.obnomex.logistica.ui.delivery

private object IdentityString : Function1<String, String> {
    override fun invoke(it: String): String = it
}
