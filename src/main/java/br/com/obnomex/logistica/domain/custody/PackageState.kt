package br.com.obnomex.logistica.domain.custody

/**
 * Estados canônicos do ciclo de vida do pacote.
 */
enum class PackageState {
    /**
     * Declaration order gives each state its ordinal, so reordering changes any ordinal or
     * compareTo based use.
     */
    RECEBIDO_NA_AGENCIA,
    EM_CONFERENCIA,
    DISPONIVEL_NA_AGENCIA,
    EM_CUSTODIA_DO_MOTORISTA,
    EM_ROTA,
    DADOS_COLETADOS,
    AGUARDANDO_REGISTRO_EXTERNO,
    REGISTRO_EXTERNO_CONCLUIDO,
    ENTREGUE,
    NAO_ENTREGUE,
    DEVOLUCAO_PENDENTE,
    DEVOLVIDO_AGENCIA,
    OCORRENCIA,
    PNR_EM_ANALISE,
    PNR_CONFIRMADA,
    PNR_DESCARTADA,
    EXCLUIDO_DA_AGENCIA,
    ;

    /** Estados em que o pacote esta nas maos do motorista para efeito de pendencia. */
    fun isWithDriverCustody(): Boolean = when (this) {
        // Covers the states from taking custody up to PNR analysis; a return to the agency, a
        // delivery, or a PNR that is confirmed or discarded all ends driver custody.
        EM_CUSTODIA_DO_MOTORISTA,
        EM_ROTA,
        DADOS_COLETADOS,
        AGUARDANDO_REGISTRO_EXTERNO,
        REGISTRO_EXTERNO_CONCLUIDO,
        NAO_ENTREGUE,
        DEVOLUCAO_PENDENTE,
        OCORRENCIA,
        PNR_EM_ANALISE,
        -> true
        else -> false
    }

    /**
     * Se o pacote ainda conta como entrega pendente no fechamento.
     *
     * [EXCLUIDO_DA_AGENCIA] também deixa de ser pendencia contabil.
     */
    val countsAsPendingDelivery: Boolean
        get() = this != ENTREGUE &&
            this != EXCLUIDO_DA_AGENCIA
}
