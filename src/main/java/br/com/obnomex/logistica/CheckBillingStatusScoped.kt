/*
 * Wraps billingVm.checkStatus for the captured session as a suspend callback that takes a
 * CoroutineScope.
 */
package br.com.obnomex.logistica

import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.ui.billing.BillingViewModel
import kotlinx.coroutines.CoroutineScope

class CheckBillingStatusScoped(
    private val billingVm: BillingViewModel,
    private val session: StoredSession,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) { billingVm.checkStatus(session) }
}
