/*
 * Immutable coordinate with an optional accuracy radius in meters.
 */
package br.com.obnomex.logistica.util

data class GeoPoint(
    val latitude: Double,
    val longitude: Double,
    val accuracyMeters: Float?,
)
