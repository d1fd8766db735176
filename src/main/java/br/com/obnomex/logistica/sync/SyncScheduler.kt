/*
 * Wraps WorkManager to run SyncWorker, only on a connected network, as a one-shot request replaced
 * on each call and as a repeating request. scheduleAll cancels two other unique work names, then
 * enqueues both. cancelPeriodicJunk does only the cancelling.
 */
package br.com.obnomex.logistica.sync

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object SyncScheduler {

    private const val UNIQUE_ONE_SHOT = "logistica_sync_when_online"
    private const val UNIQUE_PERIODIC = "logistica_sync_periodic_queue"

    /**
     * This is a getter, so each access builds a fresh Constraints object that requires any
     * connected network.
     */
    private val onlineConstraints: Constraints
        get() = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

    /** Dispara 1 ciclo de sync agora (ou quando houver rede). */
    fun enqueueWhenOnline(context: Context) {
        // If the expedited quota is used up, the request still runs as normal work instead of
        // being rejected.
        val request = OneTimeWorkRequest.Builder(SyncWorker::class.java)
            .setConstraints(onlineConstraints)
            .addTag(UNIQUE_ONE_SHOT)
            .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            .build()
        // REPLACE cancels any pending or running request under the same unique name, so repeated
        // calls leave only the newest.
        WorkManager.getInstance(context.applicationContext)
            .enqueueUniqueWork(UNIQUE_ONE_SHOT, ExistingWorkPolicy.REPLACE, request)
    }

    /** Catraca periódica (~15 min) para esvaziar a fila. */
    fun ensurePeriodicQueueFlush(context: Context) {
        // 15 minutes is the shortest repeat interval WorkManager allows for periodic work.
        val request = PeriodicWorkRequestBuilder<SyncWorker>(15, TimeUnit.MINUTES)
            .setConstraints(onlineConstraints)
            .addTag(UNIQUE_PERIODIC)
            .build()
        // UPDATE keeps an existing periodic schedule and only refreshes its specification, so
        // calling this again does not restart the timer.
        WorkManager.getInstance(context.applicationContext)
            .enqueueUniquePeriodicWork(
                UNIQUE_PERIODIC,
                ExistingPeriodicWorkPolicy.UPDATE,
                request
            )
    }

    fun scheduleAll(context: Context) {
        val wm = WorkManager.getInstance(context.applicationContext)
        wm.cancelUniqueWork("hub_pickup_poll_chain")
        wm.cancelUniqueWork("logistica_sync_periodic")
        enqueueWhenOnline(context)
        ensurePeriodicQueueFlush(context)
    }

    /** Cancela os trabalhos únicos "hub_pickup_poll_chain" e "logistica_sync_periodic". */
    fun cancelPeriodicJunk(context: Context) {
        val wm = WorkManager.getInstance(context.applicationContext)
        wm.cancelUniqueWork("hub_pickup_poll_chain")
        wm.cancelUniqueWork("logistica_sync_periodic")
    }
}
