package br.com.obnomex.logistica.data.repository

/**
 * Outcome of one sync run: the counts of each step, the messages of the steps that failed, or the
 * reason the run was skipped before it started.
 */
data class SyncResult(
    val pushed: Int = 0,
    val pulled: Int = 0,
    val deliveryPulled: Int = 0,
    val ledgerPulled: Int = 0,
    val driversPulled: Int = 0,
    val errors: List<String> = emptyList(),
    val skippedReason: String? = null,
) {
    /** Set when the server refused the session: the run stopped after the push. */
    val error: String? get() = errors.firstOrNull { it == SyncRepository.SESSION_EXPIRED_MSG }

    /** Messages of the steps that failed; the other steps still ran. */
    val warnings: List<String> get() = errors

    /**
     * A skipped run prints only its reason. Otherwise it prints the counts, plus every error
     * joined by "; " when any step failed. Example: "enviadas=2 pacotes=5 eventos=0 financeiro=1
     * outros=0".
     */
    fun summary(): String = skippedReason?.let { "sync pulado: $it" }
        ?: ("enviadas=$pushed pacotes=$pulled eventos=$deliveryPulled financeiro=$ledgerPulled " +
            "outros=$driversPulled" + if (errors.isEmpty()) "" else " erros=${errors.joinToString("; ")}")

    /**
     * Each factory sets only skippedReason, so the counts stay 0 and errors stays empty.
     */
    companion object {
        fun skippedOffline() = SyncResult(skippedReason = "sem internet")
        fun skippedNoSession() = SyncResult(skippedReason = "Faça login para sincronizar")
        fun skippedLocal() = SyncResult(skippedReason = "modo local, sem servidor")
        fun skippedThrottled() = SyncResult(skippedReason = "sincronizado há pouco")
    }
}
