package br.com.obnomex.logistica.ui.management

/**
 * String values kept in periodMode and sent unchanged as periodMode; MESES is the default.
 */
object DsPeriodMode {
    const val MESES = "MESES"
    const val PERIODO_PAGAMENTO = "PERIODO_PAGAMENTO"
    const val DIAS = "DIAS"
}
