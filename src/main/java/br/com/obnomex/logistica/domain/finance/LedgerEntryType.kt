package br.com.obnomex.logistica.domain.finance

/**
 * Tipos centralizados no razão do motorista.
 */
enum class LedgerEntryType {
    /**
     * These names may be stored or matched as text, so renaming one changes what already-saved
     * entries map to.
     */
    DELIVERY_EARNING,
    PNR_RESERVE,
    PNR_DEBIT,
    DRIVER_PAYMENT,
}
