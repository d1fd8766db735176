/*
 * Builds a snapshot of the access the app needs: the fine location permission, location services
 * switched on, and notifications allowed. Each call reads the current system state again; nothing
 * is cached.
 */
package br.com.obnomex.logistica.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

/** Acessos que o app exige antes de operar: localização precisa (e ligada) e notificações. */
object RequiredAppAccess {
    fun check(context: Context): RequiredAppAccessStatus {
        // Shared helper that compares a runtime permission's check result against
        // PERMISSION_GRANTED.
        val granted = { p: String -> ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED }
        val lm = context.getSystemService(LocationManager::class.java)
        // A missing LocationManager counts as location off. Notifications count only when enabled
        // for the app and, from Android 13 (TIRAMISU) on, when POST_NOTIFICATIONS is also granted;
        // earlier versions have no such runtime permission.
        return RequiredAppAccessStatus(
            fineLocationGranted = granted(Manifest.permission.ACCESS_FINE_LOCATION),
            locationServicesOn = lm != null && LocationManagerCompat.isLocationEnabled(lm),
            notificationsAllowed = NotificationManagerCompat.from(context).areNotificationsEnabled() &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || granted(Manifest.permission.POST_NOTIFICATIONS)),
        )
    }
}
