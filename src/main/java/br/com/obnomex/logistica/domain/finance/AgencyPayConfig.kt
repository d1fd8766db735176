package br.com.obnomex.logistica.domain.finance

/**
 * Parâmetros de cálculo da agência.
 * Valores em centavos.
 */
data class AgencyPayConfig(
    val mlBaseCents: Long = PayRules.DEFAULT_ML_BASE_CENTS,
    val bonusPerDeliveryCents: Long = PayRules.DEFAULT_BONUS_CENTS,
    val successTargetPermille: Int = PayRules.DEFAULT_SUCCESS_TARGET_PERMILLE,
    val deliveryEarningCents: Long = PayRules.DEFAULT_DELIVERY_EARNING_CENTS,
    val pnrReserveCents: Long = PayRules.DEFAULT_PNR_RESERVE_CENTS,
    val analysisDaysAfterClose: Int = PayRules.DEFAULT_ANALYSIS_DAYS,
    val periodType: String = PayRules.DEFAULT_PERIOD_TYPE,
    val periodStartDay: Int = PayRules.DEFAULT_PERIOD_START_DAY
)
