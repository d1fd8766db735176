package br.com.obnomex.logistica.ui.drivers

/**
 * Filtro de ativo/inativo na listagem de motoristas.
 */
enum class DriversActiveFilter {
    /**
     * Only two states exist; no "all" option, so one is always selected.
     */
    Active,
    Inactive,
}
