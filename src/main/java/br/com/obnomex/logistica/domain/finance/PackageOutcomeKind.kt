package br.com.obnomex.logistica.domain.finance

/**
 * Estado do pacote na janela.
 *
 * - SUCCESS: pacote entregue.
 * - FAILURE: pacote não entregue (devolvido).
 * - PENDING: sem entrega/retorno ainda.
 */
enum class PackageOutcomeKind {
    /**
     * IN_ANALYSIS sits between PENDING and the final SUCCESS/FAILURE states.
     */
    PENDING,
    /** Pacote aguardando decisão operacional. */
    IN_ANALYSIS,
    SUCCESS,
    FAILURE,
}
