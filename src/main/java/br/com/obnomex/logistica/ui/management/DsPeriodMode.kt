package br.com.obnomex.logistica.ui.management

/**
 * String values kept in periodMode and sent unchanged as ds_period_mode; MESES is the default.
 */
object DsPeriodMode {
    const val MESES = "MESES"
    const val PERIODO_PAGAMENTO = "PERIODO_PAGAMENTO"
    const val DIAS = "DIAS"
}
