/*
 * A parameterless action whose invoke does nothing when called.
 */
package br.com.obnomex.logistica.ui.scan

internal class ManualCodeEntryNoOpAction : () -> Unit {
    override fun invoke() {
    }
}
