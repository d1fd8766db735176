package br.com.obnomex.logistica.domain.finance

/** Linha do detalhamento de ganhos do motorista (com estornos e PNR). */
data class EarningsBreakdownLine(
    val label: String,
    val detail: String,
    val amountCents: Long,
    val isDebit: Boolean,
)
