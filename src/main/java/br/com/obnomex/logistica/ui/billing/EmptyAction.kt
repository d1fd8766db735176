/*
 * Callback that does nothing, for slots that require a () -> Unit.
 */
package br.com.obnomex.logistica.ui.billing

private val EmptyAction: () -> Unit = {}
