package br.com.obnomex.logistica.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Estado da conexão do aparelho. */
object NetworkUtils {

    /** True when the active network reports internet access. */
    fun isOnline(context: Context): Boolean {
        // A missing connectivity service, no active network or no capabilities all count as
        // offline.
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
