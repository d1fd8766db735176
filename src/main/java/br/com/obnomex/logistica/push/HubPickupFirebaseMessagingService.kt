/*
 * Handles the two FCM callbacks. When the token changes, it makes sure the notification channel
 * exists, schedules all syncs and registers the token in the background, logging any failure. When
 * a message arrives, it shows the hub pickup alert only if the type is blank or "hub_pickup", and
 * then queues a sync for when the device is online.
 */
package br.com.obnomex.logistica.push

import android.util.Log
import br.com.obnomex.logistica.LogisticaApp
import br.com.obnomex.logistica.sync.SyncScheduler
import br.com.obnomex.logistica.ui.home.HubPickupAlertNotifier
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * FCM: pushes com `type` vazio ou "hub_pickup" mostram o alerta de retirada no hub; os demais são ignorados.
 */
class HubPickupFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later tokens, and IO
     * suits the network registration.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onNewToken(token: String) {
        HubPickupAlertNotifier.ensureChannel(applicationContext)
        SyncScheduler.scheduleAll(applicationContext)
        scope.launch {
            // runCatching only logs a failed registration, so the exception never reaches the
            // coroutine or the service.
            runCatching {
                (application as LogisticaApp).syncRepository.registerFcmToken(token)
            }.onFailure { e ->
                Log.w(TAG, "Falha ao registrar novo token FCM", e)
            }
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        HubPickupAlertNotifier.ensureChannel(applicationContext)
        // A message with no type becomes blank and is handled as a hub pickup.
        val type = message.data["type"] ?: ""
        if (type.isNotBlank() && type != "hub_pickup") {
            Log.d(TAG, "Ignorando push type=$type")
            return
        }
        // A missing or non-numeric count such as "abc" becomes 0. A parsed "-3" stays -3 here and
        // is raised to 0 before it is shown.
        val packageCount = message.data["packageCount"]?.toIntOrNull() ?: 0
        val id = message.data["alertId"].orEmpty()
        HubPickupAlertNotifier.show(
            applicationContext,
            packageCount = packageCount.coerceAtLeast(0),
            alertId = id,
        )
        SyncScheduler.enqueueWhenOnline(applicationContext)
    }

    companion object {
        private const val TAG = "HubPickupFcm"
    }
}
