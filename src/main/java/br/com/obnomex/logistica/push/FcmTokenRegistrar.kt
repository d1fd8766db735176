/*
 * Sends this device's Firebase Cloud Messaging token to the server through SyncRepository. It
 * first ensures the pickup alert channel exists, then checks that Firebase is initialized and
 * awaits the token. Failures to get or send the token are logged and not rethrown.
 */
package br.com.obnomex.logistica.push

import android.content.Context
import android.util.Log
import br.com.obnomex.logistica.data.repository.SyncRepository
import br.com.obnomex.logistica.ui.home.HubPickupAlertNotifier
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.tasks.await

object FcmTokenRegistrar {
    private const val TAG = "FcmTokenRegistrar"

    /**
     * Initializes the default Firebase app on demand; any exception, such as missing
     * configuration, yields false.
     */
    fun isFirebaseReady(context: Context): Boolean =
        runCatching {
            if (FirebaseApp.getApps(context).isEmpty()) {
                FirebaseApp.initializeApp(context)
            }
            FirebaseApp.getApps(context).isNotEmpty()
        }.getOrDefault(false)

    suspend fun registerWithServer(
        context: Context,
        syncRepository: SyncRepository,
    ) {
        // Runs before the Firebase check, so the notification channel exists even when push is not
        // configured.
        HubPickupAlertNotifier.ensureChannel(context)
        if (!isFirebaseReady(context)) {
            Log.i(TAG, "Firebase não configurado (falta google-services.json).")
            return
        }
        val token =
            runCatching {
                FirebaseMessaging.getInstance().token.await()
            }.getOrElse { e ->
                Log.w(TAG, "Não foi possível obter token FCM", e)
                // A non-local return from the inline getOrElse lambda that ends registerWithServer
                // without sending anything.
                return
            }
        // A blank token is dropped without being sent.
        if (token.isBlank()) return
        runCatching {
            syncRepository.registerFcmToken(token)
            Log.i(TAG, "Token FCM enviado ao servidor.")
        }.onFailure { e ->
            Log.w(TAG, "Falha ao enviar token FCM", e)
        }
    }
}
