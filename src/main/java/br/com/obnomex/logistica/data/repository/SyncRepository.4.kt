package br.com.obnomex.logistica.data.repository

import android.content.Context
import br.com.obnomex.logistica.data.prefs.SessionPrefs
import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.data.remote.ApiClientFactory
import br.com.obnomex.logistica.util.JwtUtils
import br.com.obnomex.logistica.util.NetworkUtils
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException

class SyncRepository(
    private val context: Context,
    private val prefs: SessionPrefs
) {
    private val syncMutex = Mutex()
    private var authRejectedInRun = false
    private var lastTokenRefreshAttemptMs = 0L

    private suspend fun ensureFreshToken(session: StoredSession): StoredSession {
        if (session.isLocalMode) return session
        val nowMs = System.currentTimeMillis()
        val expMs = JwtUtils.expiresAtEpochMs(session.accessToken) ?: return session
        // Refresh only within 20 days of expiry; while still valid, retry at most every 10 minutes.
        if (expMs - nowMs > 1_728_000_000L) return session
        if (expMs > nowMs && nowMs - lastTokenRefreshAttemptMs < 10 * 60_000L) return session

        // Stamped before the request, so a failed refresh also starts the 10-minute wait; once the
        // token has expired, every call retries.
        lastTokenRefreshAttemptMs = nowMs
        try {
            val refreshed = ApiClientFactory.create(session.apiBaseUrl).refreshToken(session.bearer)
            val newToken = refreshed.accessToken
            if (newToken.isBlank()) return session
            prefs.updateAccessToken(session.userId, session.agencyNumber, newToken)
            return session.copy(accessToken = newToken)
        } catch (e: HttpException) {
            // Only a 401 is recorded as an auth rejection; other failures keep the old token
            // silently.
            if (e.code() == 401) markAuthRejected()
            return session
        } catch (e: Exception) {
            return session
        }
    }

    suspend fun pushPending(): Int {
        val session = prefs.sessionFlow.first() ?: return 0
        // -1 tells local mode apart from 0, which means nothing was pushed.
        if (session.isLocalMode) return -1
        if (!NetworkUtils.isOnline(context)) return 0

        return syncMutex.withLock {
            // Cleared per run inside the lock, so a 401 from an earlier run doesn't carry over.
            authRejectedInRun = false
            val fresh = ensureFreshToken(session)
            pushPendingInternal(fresh.apiBaseUrl, fresh.bearer)
        }
    }

    private suspend fun markAuthRejected() {
        authRejectedInRun = true
        prefs.setSyncAuthRejected(true)
    }

}
