/*
 * Picks the most accurate last-known device location for confirming a delivery. It returns null
 * unless fine-location permission is granted and system location is on. bestEffort reads each
 * enabled provider's cached fix without requesting a fresh one and keeps the smallest positive
 * accuracy. It then validates only that single choice through toGeoPoint.
 */
package br.com.obnomex.logistica.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

/**
 * Leitura de localizacao com precisao (flutuante) para confirmacao no campo.
 * Usa as ultimas localizacoes conhecidas do LocationManager.
 */
object DeliveryLocationHelper {

    fun hasPreciseLocationPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED

    fun isSystemLocationEnabled(context: Context): Boolean {
        val lm = context.getSystemService(LocationManager::class.java) ?: return false
        return LocationManagerCompat.isLocationEnabled(lm)
    }

    fun canDeliverWithLocation(context: Context): Boolean =
        hasPreciseLocationPermission(context) && isSystemLocationEnabled(context)

    @SuppressLint("MissingPermission")
    fun bestEffort(context: Context): GeoPoint? {
        if (!canDeliverWithLocation(context)) return null

        val lm = context.getSystemService(LocationManager::class.java) ?: return null
        val candidates = ArrayList<Location>()
        val providers = buildList {
            add(LocationManager.GPS_PROVIDER)
            // The fused provider name is queried only on Android 12 (S) and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) add("fused")
            add(LocationManager.NETWORK_PROVIDER)
            add(LocationManager.PASSIVE_PROVIDER)
        }.distinct()
        for (provider in providers) {
            // A provider that throws is skipped so the remaining providers still contribute.
            try {
                if (!lm.isProviderEnabled(provider)) continue
                lm.getLastKnownLocation(provider)?.let { candidates.add(it) }
            } catch (_: Throwable) {
            }
        }
        // Fixes reporting zero accuracy sort last, so accuracies 0, 35 and 12 pick the 12 m fix;
        // if toGeoPoint rejects the winner, null is returned without trying the others.
        return candidates.minByOrNull { if (it.accuracy > 0f) it.accuracy else Float.MAX_VALUE }
            ?.toGeoPoint()
    }

    private fun Location.toGeoPoint(): GeoPoint? {
        if (!latitude.isFinite() || !longitude.isFinite()) return null
        // An exact 0,0 coordinate is rejected, as is accuracy worse than 200 m; an accuracy of
        // zero is stored as null.
        if (latitude == 0.0 && longitude == 0.0) return null
        if (hasAccuracy() && accuracy > 200f) return null
        return GeoPoint(
            latitude = latitude,
            longitude = longitude,
            accuracyMeters = accuracy.takeIf { it > 0f },
        )
    }
}
