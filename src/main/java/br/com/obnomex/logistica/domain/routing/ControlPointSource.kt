package br.com.obnomex.logistica.domain.routing

/** Origem de um ponto de controle. */
enum class ControlPointSource {
    /**
     * A card address, a street label, or a manual entry.
     */
    ADDRESS_CARD,
    STREET_LABEL,
    MANUAL
}
