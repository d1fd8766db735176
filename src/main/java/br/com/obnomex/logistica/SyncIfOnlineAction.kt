package br.com.obnomex.logistica

class SyncIfOnlineAction(private val app: LogisticaApp) {
    suspend fun run() {
        // Retries are allowed on this path.
        app.syncRepository.syncIfOnline(allowRetries = true)
    }
}
