/*
 * Handles the three action intents of the hub pickup alert notification. "Later" clears the alert
 * and acknowledges it to the server in the background. "Repost" shows it again from saved
 * preferences if one is still pending. "Assume" clears it and opens MainActivity with extras for
 * the pickup flow. The alert id comes from the intent extra, falling back to the id
 * HubPickupAlertNotifier keeps.
 */
package br.com.obnomex.logistica.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import br.com.obnomex.logistica.LogisticaApp
import br.com.obnomex.logistica.MainActivity
import br.com.obnomex.logistica.ui.home.HubPickupAlertNotifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class HubPickupAlertActionReceiver : BroadcastReceiver() {
    companion object {
        private const val TAG = "HubPickupAction"
        /**
         * Shared across receiver instances; SupervisorJob keeps one failed acknowledgement from
         * cancelling the others.
         */
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

    override fun onReceive(context: Context, intent: Intent?) {
        when (intent?.action) {
            "br.com.obnomex.logistica.HUB_PICKUP_LATER" -> {
                // The id is read before clear() runs, so the fallback lookup sees the stored state
                // untouched.
                val alertId = intent.getStringExtra("alertId")
                    ?: HubPickupAlertNotifier.pendingAlertId(context)
                HubPickupAlertNotifier.clear(context)
                ackAsync(context, alertId)
            }
            "br.com.obnomex.logistica.HUB_PICKUP_REPOST" -> {
                if (HubPickupAlertNotifier.isPending(context)) {
                    HubPickupAlertNotifier.showFromPrefs(context)
                }
            }
            "br.com.obnomex.logistica.HUB_PICKUP_ASSUME" -> {
                val alertId = intent.getStringExtra("alertId")
                    ?: HubPickupAlertNotifier.pendingAlertId(context)
                HubPickupAlertNotifier.clear(context)
                val launch =
                    Intent(context, MainActivity::class.java).apply {
                        // NEW_TASK is needed to start an activity from a receiver context;
                        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instead of
                        // stacking a new one.
                        flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                Intent.FLAG_ACTIVITY_SINGLE_TOP
                        putExtra("hub_pickup_open", true)
                        // The id extra is added only when non-blank, so the activity still opens
                        // the pickup flow without one.
                        if (!alertId.isNullOrBlank()) {
                            putExtra("hub_pickup_alert_id", alertId)
                        }
                    }
                context.startActivity(launch)
            }
        }
    }

    private fun ackAsync(context: Context, alertId: String?) {
        // A null or blank id means no server call and no goAsync.
        if (alertId.isNullOrBlank()) return
        // Keeps the broadcast alive past onReceive; finish() sits in finally so it runs on success
        // or failure.
        val pending = goAsync()
        scope.launch {
            try {
                // If the application is not a LogisticaApp, the acknowledgement is silently
                // skipped.
                val app = context.applicationContext as? LogisticaApp
                app?.syncRepository?.ackHubPickupAlert(alertId)
            } catch (e: Exception) {
                Log.w(TAG, "Falha ao confirmar aviso", e)
            } finally {
                pending.finish()
            }
        }
    }
}
