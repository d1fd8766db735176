package br.com.obnomex.logistica.ui.management

/**
 * String values kept in cutoff and sent unchanged as cutoff; ONTEM is the default.
 */
object DsCutoff {
    const val HOJE = "HOJE"
    const val ONTEM = "ONTEM"
}
