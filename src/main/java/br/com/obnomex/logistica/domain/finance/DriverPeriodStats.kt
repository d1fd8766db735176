package br.com.obnomex.logistica.domain.finance

/**
 * Métricas de desempenho e ganhos por motorista em um período.
 */
data class DriverPeriodStats(
    val driverId: String,
    val driverName: String,
    val assignedCount: Int,
    val deliveredCount: Int,
    val failedCount: Int,
    val pendingCount: Int,
    val successRatePermille: Int,
    val mlRevenueCents: Long,
    val grossCents: Long,
    val reserveCents: Long,
    val pnrDebitCents: Long = 0L,
    /** Parte da reserva coberta por PNR dentro do líquido (≤ [reserveCents]). */
    val reserveCoveredByPnrCents: Long = 0L,
    /** Déficit de reserva perdoado com PNR quando o caixa não comportaria. */
    val reserveDeficitCents: Long = 0L,
    val netCents: Long,
    val paidCents: Long = 0L,
    val paidAtEpochMs: Long? = null,
    val unpaidCents: Long = 0L,
    /** Chave Pix para envio do comprovante (quando cadastrada no motorista). */
    val pixKey: String = "",
    /** Dias distintos no período com ao menos uma entrega concluída. */
    val activeDeliveryDays: Int = 0,
    /** Média de entregas concluídas por dia **em que houve entrega** (não divide por todos os dias da janela). */
    val avgDeliveriesPerDay: Double? = null,
    /** Ritmo médio durante os seus dias de entrega (total / horas desde a 1ª entrega). */
    val avgDeliveriesPerHour: Double? = null,
    val ledgerDeliveryCount: Int = 0,
    /** Ganhos por faixa (linhas não estornadas). */
    val earningGroups: List<LedgerAmountGroup> = emptyList(),
    /** Retenção por faixa (positivo; PNR ainda dentro da reserva). */
    val reserveGroups: List<LedgerAmountGroup> = emptyList(),
    val openingReserveCents: Long = 0L,
    val closingReserveCents: Long = 0L,
    /** Última forma registrada no histórico de pagamento. */
    val paidMethod: String = "",
) {
    /**
     * Only a strictly negative net counts as the driver owing money; a net of exactly zero is not
     * a debt, so it does not block payment.
     */
    val owesMoney: Boolean get() = netCents < 0L
    /**
     * Payment needs something still unpaid and no outstanding debt. For example, unpaidCents 300
     * with netCents -500 gives false, and unpaidCents 0 with any net also gives false. Both values
     * come from the constructor and are never cross-checked here.
     */
    val canPay: Boolean get() = unpaidCents > 0L && !owesMoney
}
