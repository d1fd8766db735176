/*
 * Describes a rectangular latitude/longitude area with a depot, named anchors and an optional
 * smaller urban-core rectangle, and converts or tests points against it. In containsUrbanCore and
 * clampToUrbanCore, each null core bound falls back to the matching outer bound.
 */
package br.com.obnomex.logistica.domain.routing

data class OperationZone(
    val id: String,
    val displayName: String,
    val minLat: Double,
    val maxLat: Double,
    val minLon: Double,
    val maxLon: Double,
    val depot: StopPoint,
    val anchors: List<MapAnchor>,
    val stateName: String = "Paraná",
    val urbanCoreMinLat: Double? = null,
    val urbanCoreMaxLat: Double? = null,
    val urbanCoreMinLon: Double? = null,
    val urbanCoreMaxLon: Double? = null
) {
    fun geocodeSuffix(): String = "$displayName, $stateName, Brasil"

    /**
     * Inputs are clamped to 0..1, so points outside the image land on an edge. Y runs downward:
     * normY 0 gives maxLat and normY 1 gives minLat, while normX 0 gives minLon.
     */
    fun pixelNormToLatLng(normX: Float, normY: Float): Pair<Double, Double> {
        val nx = normX.coerceIn(0f, 1f).toDouble()
        val ny = normY.coerceIn(0f, 1f).toDouble()
        val lat = maxLat - ny * (maxLat - minLat)
        val lon = minLon + nx * (maxLon - minLon)
        return lat to lon
    }

    fun clamp(lat: Double, lon: Double): Pair<Double, Double> {
        val la = lat.coerceIn(minLat, maxLat)
        val lo = lon.coerceIn(minLon, maxLon)
        return la to lo
    }

    fun contains(lat: Double, lon: Double): Boolean =
        lat in minLat..maxLat && lon in minLon..maxLon

    fun containsUrbanCore(lat: Double, lon: Double): Boolean {
        val cMinLat = urbanCoreMinLat ?: minLat
        val cMaxLat = urbanCoreMaxLat ?: maxLat
        val cMinLon = urbanCoreMinLon ?: minLon
        val cMaxLon = urbanCoreMaxLon ?: maxLon
        return lat in cMinLat..cMaxLat && lon in cMinLon..cMaxLon
    }

    fun urbanCoreOrSelf(): OperationZone {
        // Returns the zone unchanged only when urbanCoreMinLat is null. Otherwise the other three
        // core bounds are read with !!, so all four must be set together.
        val cMinLat = urbanCoreMinLat ?: return this
        return copy(
            minLat = cMinLat,
            maxLat = urbanCoreMaxLat!!,
            minLon = urbanCoreMinLon!!,
            maxLon = urbanCoreMaxLon!!
        )
    }

    fun clampToUrbanCore(lat: Double, lon: Double): Pair<Double, Double> {
        val cMinLat = urbanCoreMinLat ?: minLat
        val cMaxLat = urbanCoreMaxLat ?: maxLat
        val cMinLon = urbanCoreMinLon ?: minLon
        val cMaxLon = urbanCoreMaxLon ?: maxLon
        return lat.coerceIn(cMinLat, cMaxLat) to lon.coerceIn(cMinLon, cMaxLon)
    }

    fun toBoundingPadding(padFraction: Double = 0.02): OperationZone {
        // Each side grows by padFraction of its span. For example, a latitude span of 0.034 at
        // 0.02 widens each side by 0.00068.
        val padLat = (maxLat - minLat) * padFraction
        val padLon = (maxLon - minLon) * padFraction
        return copy(
            minLat = minLat - padLat,
            maxLat = maxLat + padLat,
            minLon = minLon - padLon,
            maxLon = maxLon + padLon
        )
    }
}
