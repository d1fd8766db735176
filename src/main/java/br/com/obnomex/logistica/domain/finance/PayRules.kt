package br.com.obnomex.logistica.domain.finance

object PayRules {
    /** Valores padrão. */
    const val DEFAULT_DELIVERY_EARNING_CENTS = 205L
    const val DEFAULT_BONUS_CENTS = 30L
    const val DEFAULT_ML_BASE_CENTS = 260L
    const val DEFAULT_PNR_RESERVE_CENTS = 10L
    const val DEFAULT_PERIOD_TYPE = "QUINZENA"
    const val DEFAULT_PERIOD_START_DAY = 1

    /** Meta padrão de sucesso em permilagem (980 = 98 %). */
    const val DEFAULT_SUCCESS_TARGET_PERMILLE = 980

    /** Número padrão de dias de análise. */
    const val DEFAULT_ANALYSIS_DAYS = 10

    /**
     * Splits cents into reais and centavos, padding centavos to two digits, e.g. 205 gives "R$
     * 2,05".
     */
    fun formatBrl(cents: Long): String {
        val reais = cents / 100
        // The sign is carried only by reais, so centavos uses abs; -1234 gives "R$ -12,34".
        val centavos = kotlin.math.abs(cents % 100)
        return "R$ %d,%02d".format(reais, centavos)
    }

    /** Valor como débito (negativos tratados como zero). */
    fun formatBrlDebit(cents: Long): String = "\u2212 ${formatBrl(cents.coerceAtLeast(0))}"

    /** Valor assinado: negativo exibido como débito, positivo como crédito. */
    fun formatBrlSigned(cents: Long): String = if (cents < 0) {
        "\u2212 ${formatBrl(-cents)}"
    } else {
        formatBrl(cents)
    }
}
