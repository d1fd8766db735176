/*
 * Returns its argument unchanged, for use wherever a String-to-String transform is required.
 */
package br.com.obnomex.logistica.ui.scan

internal class IdentityString : (String) -> String {
    override fun invoke(value: String): String = value
}
