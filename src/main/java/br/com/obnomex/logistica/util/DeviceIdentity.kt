package br.com.obnomex.logistica.util

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

/**
 * Identificadores estaveis do aparelho Android.
 */
object DeviceIdentity {

    /** ANDROID_ID do aparelho, sem espacos; vazio quando indisponivel. */
    @SuppressLint("HardwareIds")
    fun androidId(context: Context): String {
        val raw = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID,
        )
        // Null from the system becomes an empty string, so callers must check for empty.
        return raw?.trim().orEmpty()
    }
}
