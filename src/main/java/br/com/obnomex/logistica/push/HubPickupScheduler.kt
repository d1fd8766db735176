/*
 * Keeps one poll chain under a single unique work name. start queues the first poll after 15 s.
 * Each worker calls enqueueNext, which queues the next poll after 90 s, and stop cancels the chain
 * by its name. Every request needs a connected network and uses REPLACE, so a new enqueue takes
 * the place of a pending request with the same name.
 */
package br.com.obnomex.logistica.push

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * Agenda a cadeia de sondagem do [HubPickupPollWorker]: a primeira após [FIRST_DELAY_SEC] s e as
 * seguintes a cada [DELAY_SEC] s, sempre exigindo rede.
 */
object HubPickupScheduler {

    private const val UNIQUE = "hub_pickup_poll_chain"
    private const val DELAY_SEC = 90L
    private const val FIRST_DELAY_SEC = 15L

    /**
     * A new Constraints object is built on each access. Because a connected network is required, a
     * poll can wait longer than its delay while the device is offline.
     */
    private val onlineConstraints: Constraints
        get() = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

    fun start(context: Context) = enqueue(context, first = true)

    fun stop(context: Context) {
        WorkManager.getInstance(context.applicationContext).cancelUniqueWork(UNIQUE)
    }

    /** Encadeia o proximo poll (chamado pelo [HubPickupPollWorker]). */
    fun enqueueNext(context: Context) = enqueue(context, first = false)

    private fun enqueue(context: Context, first: Boolean) {
        // Worked example: start gives 15 s and enqueueNext gives 90 s.
        val delaySec = if (first) FIRST_DELAY_SEC else DELAY_SEC
        val req = OneTimeWorkRequestBuilder<HubPickupPollWorker>()
            .setConstraints(onlineConstraints)
            .setInitialDelay(delaySec, TimeUnit.SECONDS)
            .addTag(UNIQUE)
            .build()
        // REPLACE swaps an unfinished request of the same name for this one, so calling start
        // twice leaves only the newest request.
        WorkManager.getInstance(context.applicationContext).enqueueUniqueWork(
            UNIQUE,
            ExistingWorkPolicy.REPLACE,
            req,
        )
        Log.i("HubPickupSched", "Próxima checagem em ${delaySec}s")
    }
}
