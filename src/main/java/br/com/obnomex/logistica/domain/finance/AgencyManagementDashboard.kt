package br.com.obnomex.logistica.domain.finance

/**
 * Snapshot of one financial period for the agency; every money field is in cents (Long) and
 * success rate and distance to target are in permille, so 980 means 98.0%.
 */
data class AgencyManagementDashboard(
    val period: FinancialPeriod,
    val config: AgencyPayConfig,
    val eligibleCount: Int,
    val deliveredCount: Int,
    val failedCount: Int,
    val pendingCount: Int,
    val inAnalysisCount: Int,
    val successRatePermille: Int,
    val bonusActive: Boolean,
    /** Quanto falta em pontos permille para chegar à meta. */
    val pointsToTargetPermille: Int,
    val mlBaseForecastCents: Long,
    val bonusForecastCents: Long,
    val mlRevenueForecastCents: Long,
    val totalDriverGrossCents: Long,
    val totalDriverReserveCents: Long,
    val totalDriverNetCents: Long,
    /** Valor ainda não marcado como pago */
    val totalDriverUnpaidCents: Long = 0L,
    /** Valor já marcado como pago */
    val totalDriverPaidCents: Long = 0L,
    /** Margem simples antes de outros custos */
    val marginBeforeOtherCostsCents: Long,
    val drivers: List<DriverPeriodStats>
)
