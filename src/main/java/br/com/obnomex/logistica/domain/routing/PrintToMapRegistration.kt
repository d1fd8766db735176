/*
 * Maps normalized print coordinates (x, y) to latitude and longitude by fitting a linear transform
 * to control points. fitAndValidate converts GeoControlPoints to ControlPoints and fits them. It
 * uses a least-squares affine fit when there are enough controls, or a two-point similarity fit
 * otherwise. It then measures, in degrees, how far each control projects from its known position.
 * The mean of these residuals decides acceptance, and the control sources choose the reported
 * method. Each fit returns null for too few or degenerate points.
 */
package br.com.obnomex.logistica.domain.routing

import android.util.Log
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot

object PrintToMapRegistration {

    private const val TAG = "PrintToMapReg"

    data class ControlPoint(
        val normX: Float,
        val normY: Float,
        val latitude: Double,
        val longitude: Double
    )

    data class FitResult(
        val affine: Affine,
        val residualMeanDeg: Double,
        val residualMaxDeg: Double,
        val controlCount: Int,
        val method: RegistrationMethod
    ) {
        /**
         * Only the mean residual is compared with the limit; a single large outlier still passes
         * if the mean stays small.
         */
        val accepted: Boolean get() = residualMeanDeg <= GeoregistrationConfig.MAX_RESIDUAL_ERROR_DEG
    }

    data class Affine(
        val lonA: Double,
        val lonB: Double,
        val lonC: Double,
        val latD: Double,
        val latE: Double,
        val latF: Double
    ) {
        /**
         * Latitude comes first in the returned pair. Example: lonA=-46, lonB=0.01, lonC=0 and
         * x=0.5 give lon=-45.995.
         */
        fun project(nx: Float, ny: Float): Pair<Double, Double> {
            val x = nx.toDouble()
            val y = ny.toDouble()
            val lon = lonA + lonB * x + lonC * y
            val lat = latD + latE * x + latF * y
            return lat to lon
        }
    }

    fun fromGeoControls(controls: List<GeoControlPoint>): List<ControlPoint> =
        controls.map { ControlPoint(it.normX, it.normY, it.lat, it.lon) }

    /**
     * The affine threshold is checked first, so a larger set always gets least squares; between
     * the two thresholds only the first two controls are used.
     */
    fun fitFromControls(controls: List<ControlPoint>): Affine? = when {
        controls.size >= GeoregistrationConfig.MIN_CONTROLS_FOR_AFFINE -> fit(controls)
        controls.size >= GeoregistrationConfig.MIN_CONTROLS_FOR_SIMILARITY -> fitSimilarity2(controls)
        else -> null
    }

    fun fitAndValidate(geoControls: List<GeoControlPoint>): FitResult? {
        val controls = fromGeoControls(geoControls)
        val affine = fitFromControls(controls) ?: return null
        // Residuals are plain Euclidean distances in degrees of latitude and longitude, not
        // metres.
        val residuals = controls.map { control ->
            val (lat, lon) = affine.project(control.normX, control.normY)
            hypot(lat - control.latitude, lon - control.longitude)
        }
        val meanResidual = residuals.average()
        val maxResidual = residuals.maxOrNull() ?: meanResidual
        val hasAddress = geoControls.any { it.source == ControlPointSource.ADDRESS_CARD }
        // Address registration needs at least two controls with at least one from an address card;
        // every other case reports street registration.
        val method = if (geoControls.size >= 2 && hasAddress) {
            RegistrationMethod.ADDRESS_REGISTRATION
        } else {
            RegistrationMethod.STREET_REGISTRATION
        }
        return FitResult(
            affine = affine,
            residualMeanDeg = meanResidual,
            residualMaxDeg = maxResidual,
            controlCount = controls.size,
            method = method
        ).also {
            Log.i(
                TAG,
                "fit controls=${it.controlCount} residualMean=${"%.6f".format(it.residualMeanDeg)} " +
                    "max=${"%.6f".format(it.residualMaxDeg)} accepted=${it.accepted} method=$method"
            )
        }
    }

    fun fit(controls: List<ControlPoint>): Affine? {
        if (controls.size < GeoregistrationConfig.MIN_CONTROLS_FOR_AFFINE) return null

        // Longitude and latitude are fitted as independent planes over the same (x, y) samples;
        // either plane failing on a singular system makes the whole fit null.
        val lonPlane = fitPlane(controls.map { Triple(it.normX.toDouble(), it.normY.toDouble(), it.longitude) })
            ?: return null
        val latPlane = fitPlane(controls.map { Triple(it.normX.toDouble(), it.normY.toDouble(), it.latitude) })
            ?: return null

        return Affine(
            lonA = lonPlane.first,
            lonB = lonPlane.second,
            lonC = lonPlane.third,
            latD = latPlane.first,
            latE = latPlane.second,
            latF = latPlane.third
        )
    }

    /**
     * Builds rotation, uniform scale and translation from the first two controls only; any further
     * controls are ignored.
     */
    fun fitSimilarity2(controls: List<ControlPoint>): Affine? {
        if (controls.size < GeoregistrationConfig.MIN_CONTROLS_FOR_SIMILARITY) return null
        val c1 = controls[0]
        val c2 = controls[1]

        val dPx = c2.normX - c1.normX
        val dPy = c2.normY - c1.normY
        val distPx = hypot(dPx.toDouble(), dPy.toDouble())
        // Coincident print points would make the scale divide by zero.
        if (distPx < 1e-5) return null

        val dLon = c2.longitude - c1.longitude
        val dLat = c2.latitude - c1.latitude
        val distGeo = hypot(dLon, dLat)
        // Coincident geographic points would give a zero scale.
        if (distGeo < 1e-8) return null

        val scale = distGeo / distPx
        val anglePx = atan2(dPy.toDouble(), dPx.toDouble())
        // Image Y grows downwards while latitude grows upwards.
        val angleGeo = atan2(-dLat, dLon)
        // Rotation that turns the print direction c1→c2 into the geographic direction.
        val theta = angleGeo - anglePx

        val cosT = kotlin.math.cos(theta)
        val sinT = kotlin.math.sin(theta)

        // Example: c2 lies to the right of c1 in the print and due east on the ground, so theta=0,
        // lonB=scale, lonC=0, latE=0 and latF=-scale; moving down the print lowers latitude.
        val lonB = scale * cosT
        val lonC = -scale * sinT
        val latE = -scale * sinT
        val latF = -scale * cosT

        // The translation makes c1 project exactly onto its own coordinates.
        val lonA = c1.longitude - lonB * c1.normX - lonC * c1.normY
        val latD = c1.latitude - latE * c1.normX - latF * c1.normY

        val affine = Affine(lonA, lonB, lonC, latD, latE, latF)

        val (pLat, pLon) = affine.project(c2.normX, c2.normY)
        val err = hypot(pLat - c2.latitude, pLon - c2.longitude)
        // A large error on c2 is only logged; the affine is still returned.
        if (err > 0.00108) {
            Log.w(TAG, "fitSimilarity2 residual alto no 2º ponto")
        }
        return affine
    }

    /** Least-squares fit of z = a + b*x + c*y via Cramer's rule; returns (a, b, c). */
    private fun fitPlane(samples: List<Triple<Double, Double, Double>>): Triple<Double, Double, Double>? {
        // Accumulates the sums for the 3×3 normal equations of the plane fit.
        var sumN = 0.0
        var sumX = 0.0
        var sumY = 0.0
        var sumXX = 0.0
        var sumXY = 0.0
        var sumYY = 0.0
        var sumZ = 0.0
        var sumXZ = 0.0
        var sumYZ = 0.0

        samples.forEach { sample ->
            val x = sample.first
            val y = sample.second
            val z = sample.third
            sumN += 1.0
            sumX += x
            sumY += y
            sumXX += x * x
            sumXY += x * y
            sumYY += y * y
            sumZ += z
            sumXZ += x * z
            sumYZ += y * z
        }

        val det = determinant(
            sumN, sumX, sumY,
            sumX, sumXX, sumXY,
            sumY, sumXY, sumYY
        )
        // A near-zero determinant means the (x, y) samples are collinear or too few distinct, so
        // no unique plane exists.
        if (abs(det) < 1e-12) return null

        // Cramer's rule: each coefficient replaces one column of the matrix with the right-hand
        // sums before dividing by det.
        val a = determinant(
            sumZ, sumX, sumY,
            sumXZ, sumXX, sumXY,
            sumYZ, sumXY, sumYY
        ) / det
        val b = determinant(
            sumN, sumZ, sumY,
            sumX, sumXZ, sumXY,
            sumY, sumYZ, sumYY
        ) / det
        val c = determinant(
            sumN, sumX, sumZ,
            sumX, sumXX, sumXZ,
            sumY, sumXY, sumYZ
        ) / det

        return Triple(a, b, c)
    }

    /**
     * Cofactor expansion along the first row.
     */
    private fun determinant(
        a11: Double, a12: Double, a13: Double,
        a21: Double, a22: Double, a23: Double,
        a31: Double, a32: Double, a33: Double
    ): Double =
        a11 * (a22 * a33 - a23 * a32) -
            a12 * (a21 * a33 - a23 * a31) +
            a13 * (a21 * a32 - a22 * a31)
}
