package br.com.obnomex.logistica.domain.performance

/** Resultado da prévia de virada de mês. */
data class MonthRolloverUi(
    /** Taxa de sucesso atual. */
    val currentDs: Double?,
    /** DS depois da virada de mês. */
    val dsAfterRollover: Double?,
    /** Entregas do mês que sai. */
    val leavingTotal: Int,
    val leavingSuccess: Int,
    val leavingFailed: Int,
    val deltaPercentage: Double?,
    val leavingMonthLabel: String,
)
