package br.com.obnomex.logistica.data.prefs

import android.content.Context

/**
 * Keeps access tokens apart from the session DataStore. Stored in plain SharedPreferences:
 * androidx.security (EncryptedSharedPreferences) is not on the classpath.
 */
class SecureTokenStore(context: Context, name: String = "secure_tokens") {

    private val prefs = context.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Returns the stored value, else [fallback]; with [migrateLegacy] a non-blank fallback (the
     * value still held in the old plain store) is copied in on first read.
     */
    fun get(key: String, fallback: String = "", migrateLegacy: Boolean = false): String {
        val stored = prefs.getString(key, null)
        if (!stored.isNullOrBlank()) return stored
        if (migrateLegacy && fallback.isNotBlank()) put(key, fallback)
        return fallback
    }

    fun put(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun clearAll() {
        prefs.edit().clear().apply()
    }
}
