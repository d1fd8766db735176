/*
 * Lists the sync states; nothing here defines how they change.
 */
package br.com.obnomex.logistica.domain.custody

/** Status de sincronizacao. */
enum class SyncStatus {
    PENDING,
    SYNCING,
    SYNCED,
    FAILED_RETRYABLE,
    FAILED_PERMANENT,
    CONFLICT,
}
