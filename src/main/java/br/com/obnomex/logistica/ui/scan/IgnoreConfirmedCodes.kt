/*
 * Accepts a list of confirmed codes and does nothing with it.
 */
package br.com.obnomex.logistica.ui.scan

internal class IgnoreConfirmedCodes : (List<String>) -> Unit {
    override fun invoke(codes: List<String>) {
    }
}
