/*
 * Callback that does nothing and ignores its Int argument.
 */
package br.com.obnomex.logistica.ui.billing

private val EmptyIntAction: (Int) -> Unit = {}
