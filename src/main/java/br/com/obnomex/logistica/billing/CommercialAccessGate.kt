/*
 * Decides whether the app may operate by combining the stored session with the server's billing
 * status. blockReasonOrNull reads the current session once and skips the remote check for
 * local-mode sessions. Otherwise it fetches the billing status and returns a Portuguese message
 * for the user, or null when access is allowed. The companion hasAccess functions hold the
 * status-code rules; blockReasonOrNull relies on them, and they can be called without an instance.
 */
package br.com.obnomex.logistica.billing

import android.content.Context
import br.com.obnomex.logistica.data.prefs.SessionPrefs
import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.data.remote.BillingStatusResponseDto
import br.com.obnomex.logistica.data.repository.BillingRepository
import kotlinx.coroutines.flow.first

class CommercialAccessGate(
    private val billingRepository: BillingRepository,
    private val sessionPrefs: SessionPrefs,
    private val appContext: Context,
) {
    suspend fun blockReasonOrNull(): String? {
        // first() takes only the current value of the session flow instead of collecting it, and a
        // null session blocks access at once.
        val session = sessionPrefs.sessionFlow.first()
            ?: return "Faça login antes de operar."
        // Local-mode sessions bypass billing entirely, which matches hasAccess(session, status).
        if (session.isLocalMode) return null
        // Any exception from getStatus, such as a network failure, becomes null here and blocks
        // access instead of propagating.
        val status = runCatching {
            billingRepository.getStatus(session)
        }.getOrNull()
        if (status == null) {
            return "Não foi possível verificar a assinatura. Conecte à internet e tente de novo."
        }
        if (hasAccess(status)) return null
        // Reached only when hasAccess is false. The three blocking codes get fixed messages;
        // anything else, such as an unknown code with active false, shows the server's message if
        // it is non-blank.
        return when {
            status.status.equals("PENDING_PAYMENT", true) ->
                "Pagamento pendente. Pague o Pix para liberar a bipagem."
            status.status.equals("EXPIRED", true) ->
                "Assinatura vencida. Renove via Pix para bipar."
            status.status.equals("SUSPENDED", true) ->
                "Licença suspensa. Fale com o suporte."
            else -> status.message?.takeIf { it.isNotBlank() }
                ?: "Assinatura inativa. Pague o Pix para bipar pacotes."
        }
    }

    companion object {
        fun hasAccess(session: StoredSession, status: BillingStatusResponseDto?): Boolean {
            if (session.isLocalMode) return true
            return hasAccess(status)
        }

        /**
         * Blocking codes are checked before granting codes, and every comparison ignores case:
         * "trial" returns true, "Expired" returns false, and "LEGACY" returns status.active.
         */
        fun hasAccess(status: BillingStatusResponseDto?): Boolean {
            status ?: return false
            val code = status.status
            if (code.equals("PENDING_PAYMENT", true) ||
                code.equals("EXPIRED", true) ||
                code.equals("SUSPENDED", true)
            ) {
                return false
            }
            if (code.equals("TRIAL", true) ||
                code.equals("ACTIVE", true) ||
                code.equals("EXEMPT", true) ||
                code.equals("NOT_REQUIRED", true)
            ) {
                return true
            }
            // Unknown status codes fall back to the server's active flag.
            return status.active
        }
    }
}
