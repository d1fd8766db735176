package br.com.obnomex.logistica.sync

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import br.com.obnomex.logistica.LogisticaApp
import br.com.obnomex.logistica.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Serviço em primeiro plano que mostra uma notificação fixa enquanto há operações na fila e roda
 * o sync até a fila esvaziar.
 */
class PendingSyncService : Service() {

    companion object {
        private const val TAG = "PendingSyncService"
        private const val CHANNEL_ID = "pending_sync"
        private const val NOTIFICATION_ID = 4102
        /**
         * Caps the sync calls per start, so a queue that never empties does not keep the service
         * in the foreground.
         */
        private const val MAX_PASSES = 3

        /** Starts the service while operations are pending and stops it when the queue is empty. */
        fun ensureForPending(context: Context, pending: Int) {
            // Zero or a negative count stops the service.
            if (pending > 0) {
                startIfNeeded(context)
            } else {
                context.stopService(Intent(context, PendingSyncService::class.java))
            }
        }

        /**
         * A start the system refuses (the app in background on Android 12+) is logged; the worker
         * and the connectivity callback still send the queue.
         */
        fun startIfNeeded(context: Context) {
            runCatching {
                ContextCompat.startForegroundService(context, Intent(context, PendingSyncService::class.java))
            }.onFailure { Log.w(TAG, "Serviço de sync não iniciado", it) }
        }
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var job: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Runs before anything else, because a service started with startForegroundService must
        // call startForeground promptly. The type must be one declared for the service in the
        // manifest.
        ServiceCompat.startForeground(
            this, NOTIFICATION_ID, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
        )
        // A new start while a drain runs only reposts the notification; it never launches a second
        // drain.
        if (job?.isActive != true) job = scope.launch { drainQueue() }
        // The system does not recreate the service after the process is killed.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Cancelling the scope also cancels a running drain.
        scope.cancel()
        super.onDestroy()
    }

    private suspend fun drainQueue() {
        // If the application is not LogisticaApp, no pass runs and the service stops at once.
        val repo = (application as? LogisticaApp)?.syncRepository
        try {
            var passes = 0
            // passes++ compares before incrementing, so at most three passes run, with passes at
            // 0, 1 and 2.
            while (repo != null && passes++ < MAX_PASSES && repo.countUnsynced() > 0) {
                // A skipped run (offline, no session, local mode) ends the service until the next
                // start.
                if (repo.syncIfOnline(force = true).skippedReason != null) break
            }
        } catch (e: Exception) {
            Log.w(TAG, "Sync pendente falhou", e)
        } finally {
            // Stops the service whether the queue drained, a pass was skipped or failed, or the
            // cap was reached.
            stopSelf()
        }
    }

    private fun buildNotification(): android.app.Notification {
        // Creating a channel that already exists is allowed, so this can run on every start.
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Sincronização", NotificationManager.IMPORTANCE_LOW)
        )
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("Sincronizando")
            .setContentText("Enviando operações pendentes ao servidor")
            .setOngoing(true)
            .build()
    }
}
