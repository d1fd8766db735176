/*
 * Lists the statuses a route can hold and which ones allow cancelling.
 */
package br.com.obnomex.logistica.domain.route

enum class RouteStatus { RASCUNHO, EM_MONTAGEM, FECHADA, EM_CONFERENCIA, DIVERGENCIA, PRONTA_PARA_TRANSFERENCIA, TRANSFERIDA, FINALIZADA, CANCELADA;

    /**
     * True only for RASCUNHO and EM_MONTAGEM.
     */
    val canCancel: Boolean get() = this == RASCUNHO || this == EM_MONTAGEM
}
