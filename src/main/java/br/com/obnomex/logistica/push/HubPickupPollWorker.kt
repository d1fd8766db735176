/*
 * Runs one step of a self-renewing poll chain. It reads the current session, ensures the
 * notification channel, and then enqueues the next step through the scheduler. For a missing or
 * local session, or any role other than MOTORISTA, it returns success without enqueuing anything,
 * and that ends the chain.
 */
package br.com.obnomex.logistica.push

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import br.com.obnomex.logistica.LogisticaApp
import br.com.obnomex.logistica.ui.home.HubPickupAlertNotifier
import kotlinx.coroutines.flow.first

/**
 * Passo da cadeia de sondagem do hub: só para sessão remota de motorista, garante o canal de
 * notificação e agenda a próxima checagem via [HubPickupScheduler].
 */
class HubPickupPollWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // If the application is not LogisticaApp, the next step is queued and this run asks
        // WorkManager to retry.
        val app = applicationContext as? LogisticaApp
        if (app == null) {
            HubPickupScheduler.enqueueNext(applicationContext)
            return Result.retry()
        }
        // Only the first emission is read, and a failed read counts as no session.
        val session = runCatching { app.sessionPrefs.sessionFlow.first() }.getOrNull()
        // The role match ignores case, so "motorista" passes.
        if (session == null || session.isLocalMode || !session.role.equals("MOTORISTA", ignoreCase = true)) {
            return Result.success()
        }
        // A channel failure is only logged, so the chain still continues.
        runCatching { HubPickupAlertNotifier.ensureChannel(applicationContext) }
            .onFailure { e -> Log.w(TAG, "ensureChannel", e) }
        HubPickupScheduler.enqueueNext(applicationContext)
        return Result.success()
    }

    companion object {
        private const val TAG = "HubPickupPoll"
    }
}
