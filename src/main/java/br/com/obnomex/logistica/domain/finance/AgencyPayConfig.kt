package br.com.obnomex.logistica.domain.finance

/**
 * Parâmetros de cálculo da agência.
 * Valores em centavos.
 */
data class AgencyPayConfig(
    val mlBaseCents: Long = 260L,
    val bonusPerDeliveryCents: Long = 30L,
    val successTargetPermille: Int = 980,
    val deliveryEarningCents: Long = 205L,
    val pnrReserveCents: Long = 10L,
    val analysisDaysAfterClose: Int = 10,
    val periodType: String = "QUINZENA",
    val periodStartDay: Int = 1
)
