/*
 * Gives the great-circle distance in kilometres between two coordinate pairs, treating the Earth
 * as a sphere of radius 6371 km.
 */
package br.com.obnomex.logistica.domain.routing

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object Haversine {
    private const val EARTH_RADIUS_KM = 6371.0

    fun distanceKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
            sin(dLon / 2) * sin(dLon / 2)
        // c is the central angle in radians; atan2 keeps it stable when a is close to 0 or 1.
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        return EARTH_RADIUS_KM * c
    }

    fun distanceKm(a: StopPoint, b: StopPoint): Double =
        distanceKm(a.latitude, a.longitude, b.latitude, b.longitude)
}
