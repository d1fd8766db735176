/*
 * Opens driving navigation to delivery stops by sending ACTION_VIEW intents to external map apps.
 * openNavigation tries Google Maps or Waze first and falls back to the other, and
 * openMultiStopGoogleMaps packs a whole route into one directions URL. All launches go through
 * startView, which returns false only when no activity accepted the intent.
 */
package br.com.obnomex.logistica.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import br.com.obnomex.logistica.domain.routing.StopPoint

object NavigationIntentHelper {

    /** @return false se nenhum app de navegação abriu */
    fun openNavigation(context: Context, stop: StopPoint, preferWaze: Boolean = false): Boolean {
        // A blank label falls back to the address, and a null address falls back to the fixed text
        // "Parada".
        val label = stop.label.ifBlank { stop.address ?: "Parada" }
        val encodedLabel = Uri.encode(label)
        // The || short-circuits, so the second app is tried only when the first one returned
        // false.
        val opened = if (preferWaze) {
            openWaze(context, stop.latitude, stop.longitude)
                    || openGoogleMaps(context, stop.latitude, stop.longitude, encodedLabel)
        } else {
            openGoogleMaps(context, stop.latitude, stop.longitude, encodedLabel)
                    || openWaze(context, stop.latitude, stop.longitude)
        }
        return opened
    }

    fun openMultiStopGoogleMaps(context: Context, stops: List<StopPoint>): Boolean {
        if (stops.isEmpty()) return false
        if (stops.size == 1) return openNavigation(context, stops.first())
        val destination = stops.last()
        // Every stop except the last becomes a waypoint, capped at the first nine. With 12 stops,
        // stop 12 is the destination, stops 1–9 are waypoints and stops 10 and 11 are left out.
        val waypoints = stops.dropLast(1)
            .take(9)
            .joinToString("|") { "${it.latitude},${it.longitude}" }
        val uri = Uri.parse(
            "https://www.google.com/maps/dir/?api=1" +
                "&destination=${destination.latitude},${destination.longitude}" +
                "&waypoints=$waypoints" +
                "&travelmode=driving",
        )
        return startView(context, uri)
    }

    private fun openGoogleMaps(context: Context, lat: Double, lon: Double, label: String): Boolean {
        val nav = Uri.parse("google.navigation:q=$lat,$lon")
        // startView already retries this URI without the package, so the geo URI is reached only
        // when nothing handles the navigation scheme.
        if (startView(context, nav, GOOGLE_MAPS_PACKAGE)) return true
        val geo = Uri.parse("geo:$lat,$lon?q=$lat,$lon($label)")
        return startView(context, geo)
    }

    private fun openWaze(context: Context, lat: Double, lon: Double): Boolean {
        val uri = Uri.parse("https://waze.com/ul?ll=$lat,$lon&navigate=yes")
        return startView(context, uri, WAZE_PACKAGE)
    }

    private fun startView(context: Context, uri: Uri, packageName: String? = null): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (packageName != null) intent.setPackage(packageName)
        return try {
            context.startActivity(intent)
            true
        } catch (_: ActivityNotFoundException) {
            // Only package-targeted intents get a second, unrestricted attempt; a plain intent
            // that fails returns false at once.
            if (packageName != null) {
                try {
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    )
                    return true
                } catch (_: ActivityNotFoundException) {
                    // fall through
                }
            }
            false
        }
    }

    private const val GOOGLE_MAPS_PACKAGE = "com.google.android.apps.maps"
    private const val WAZE_PACKAGE = "com.waze"
}
