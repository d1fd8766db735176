/*
 * Immutable holder of three strings: label, formula and hint.
 */
package br.com.obnomex.logistica.ui.management

data class DsFormulaPreset(val label: String, val formula: String, val hint: String)
