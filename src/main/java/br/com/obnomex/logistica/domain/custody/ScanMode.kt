package br.com.obnomex.logistica.domain.custody

enum class ScanMode {
    /**
     * Only this mode has no role comment here; its meaning comes from the callers.
     */
    IDENTIFY,

    /** Recebimento na agencia (entrada). */
    RECEIVE_AT_AGENCY,

    /** Assumir custodia pelo motorista. */
    ASSUME_CUSTODY,

    /** Devolucao a agencia. */
    RETURN_TO_AGENCY,

    /** Conferencia de entrega (saida). */
    DELIVERY_CHECK,

    /** Modulo Hub / Devolucoes. */
    HUB_BIP,

    /** Leitura no Hub para confirmar a entrega. */
    HUB_CONFIRM_DELIVERY,
}
