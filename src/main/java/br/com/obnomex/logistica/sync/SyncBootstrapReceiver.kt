/*
 * Queues a network-bound one-shot sync for any broadcast that has an action. It then counts
 * unsynced operations on the IO dispatcher and starts PendingSyncService when the count is above
 * zero.
 */
package br.com.obnomex.logistica.sync

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import br.com.obnomex.logistica.LogisticaApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SyncBootstrapReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "SyncBootstrap"
    }

    override fun onReceive(context: Context, intent: Intent?) {
        val action = intent?.action ?: return
        Log.i(TAG, "Bootstrap sync action=$action")
        SyncScheduler.enqueueWhenOnline(context)

        // goAsync keeps the broadcast alive after onReceive returns. The finally block below
        // releases it even on an early return or an exception.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val app = context.applicationContext as? LogisticaApp ?: return@launch
                if (app.syncRepository.countUnsynced() > 0) {
                    PendingSyncService.startIfNeeded(context)
                }
            } finally {
                pending.finish()
            }
        }
    }
}
