package br.com.obnomex.logistica.domain.debug

/**
 * Ferramentas de limpeza no app — ocultas.
 */
object GerenciaDebugTools {

    /** Sempre false — botão não aparece no Gerenciador. */
    fun isClearInventoryVisible(): Boolean = false
}
