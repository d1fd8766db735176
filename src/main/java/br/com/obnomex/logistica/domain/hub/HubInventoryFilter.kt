package br.com.obnomex.logistica.domain.hub

/** Filtro do inventário do hub: todos os pendentes ou os entregues. */
enum class HubInventoryFilter {
    /**
     * In matches, ALL accepts every package regardless of state.
     */
    ALL,
    DELIVERED,
}
