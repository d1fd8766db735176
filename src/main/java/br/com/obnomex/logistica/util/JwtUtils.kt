/*
 * Reads the exp claim from a JWT payload by base64url-decoding it and matching a regex, without
 * verifying the signature. An undecodable token or one without the claim gives a null expiry,
 * which isExpired treats as not expired.
 */
package br.com.obnomex.logistica.util

import android.util.Base64

object JwtUtils {

    private val expRegex = Regex("\"exp\"\\s*:\\s*(\\d+)")

    fun expiresAtEpochMs(token: String): Long? {
        val parts = token.split('.')
        if (parts.size < 2) return null
        val payloadJson = runCatching {
            String(
                Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING),
                Charsets.UTF_8,
            )
        }.getOrNull() ?: return null
        val epochSeconds = expRegex.find(payloadJson)?.groupValues?.get(1)?.toLongOrNull()
            ?: return null
        // exp is in seconds, so an exp of 1700 becomes 1700000 ms.
        return epochSeconds * 1000L
    }

    fun isExpired(token: String, nowMs: Long = System.currentTimeMillis()): Boolean {
        val expiresAt = expiresAtEpochMs(token) ?: return false
        return expiresAt <= nowMs
    }
}
