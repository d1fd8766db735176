package br.com.obnomex.logistica

class SyncIfOnlineAction(private val app: LogisticaApp) {
    suspend fun run() {
        // Forced on this path, past the throttle.
        app.syncRepository.syncIfOnline(force = true)
    }
}
