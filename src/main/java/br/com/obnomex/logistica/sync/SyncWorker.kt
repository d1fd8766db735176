/*
 * Runs one background sync cycle of up to three passes, each counting unsynced operations, calling
 * syncIfOnline with force and recounting. An error or an internet-related skip returns retry. A
 * local or login skip, or an emptied queue, returns success. If all passes leave work, it queues a
 * fresh one-shot sync and still reports success.
 */
package br.com.obnomex.logistica.sync

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import br.com.obnomex.logistica.LogisticaApp

class SyncWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    companion object {
        private const val TAG = "SyncWorker"
    }

    override suspend fun doWork(): Result {
        val app = applicationContext as? LogisticaApp
            ?: run {
                Log.w(TAG, "Application ainda não é LogisticaApp — retry")
                return Result.retry()
            }
        return try {
            val maxPasses = 3
            // Example: with 5 pending, pass 0 leaves 2, pass 1 leaves 1 and pass 2 leaves 1, so
            // the loop ends and falls through to rescheduling.
            repeat(maxPasses) { attempt ->
                val unsynced = app.syncRepository.countUnsynced()
                if (unsynced <= 0) {
                    Log.i(TAG, "Fila vazia — nada a enviar (pass=$attempt)")
                    // repeat is inline, so this return exits doWork itself, not just the current
                    // pass.
                    return Result.success()
                }

                Log.i(TAG, "Fila com $unsynced op(s) — enviando (pass=$attempt)")
                val result = app.syncRepository.syncIfOnline(force = true)
                if (result.error != null) {
                    Log.w(TAG, "Sync com erro: ${result.error}")
                    return Result.retry()
                }
                // skippedReason is matched by case-insensitive substring, so any reason containing
                // "internet" leads to a retry.
                if (result.skippedReason?.contains("internet", ignoreCase = true) == true) {
                    return Result.retry()
                }
                if (result.skippedReason?.contains("local", ignoreCase = true) == true ||
                    result.skippedReason?.contains("login", ignoreCase = true) == true ||
                    result.skippedReason?.contains("Faça login", ignoreCase = true) == true
                ) {
                    // Pulado por login / modo local: não é falha, não re-tentar.
                    return Result.success()
                }

                // The queue is counted again after a sync without error, because it may still hold
                // operations.
                val stillPending = app.syncRepository.countUnsynced()
                if (stillPending <= 0) {
                    Log.i(TAG, "Fila esvaziada. ${result.summary()}")
                    return Result.success()
                }
                Log.w(TAG, "Ainda há $stillPending pendente(s) após sync")
            }

            // Esgotou as passadas e ainda há fila: agenda nova execução.
            SyncScheduler.enqueueWhenOnline(applicationContext)
            Result.success()
        } catch (e: Exception) {
            Log.w(TAG, "SyncWorker falhou", e)
            Result.retry()
        }
    }
}
