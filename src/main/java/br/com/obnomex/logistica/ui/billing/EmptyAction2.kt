/*
 * A second callback that does nothing, for optional click handlers.
 */
package br.com.obnomex.logistica.ui.billing

private val EmptyAction2: () -> Unit = {}
