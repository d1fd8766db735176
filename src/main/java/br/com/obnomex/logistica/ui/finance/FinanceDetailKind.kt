/*
 * Enumerates two finance detail kinds, Payment and Reserve.
 */
package br.com.obnomex.logistica.ui.finance

internal enum class FinanceDetailKind {
    Payment,
    Reserve,
}
