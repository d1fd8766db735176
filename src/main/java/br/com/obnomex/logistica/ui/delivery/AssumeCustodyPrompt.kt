/*
 * Holds the package code and source label shown when asking to assume custody.
 */
package br.com.obnomex.logistica.ui.delivery

data class AssumeCustodyPrompt(
    val code: String,
    val fromLabel: String
)
