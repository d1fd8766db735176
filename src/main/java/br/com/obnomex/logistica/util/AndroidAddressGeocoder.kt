/*
 * Turns free-text addresses into a latitude/longitude pair with the platform Geocoder on the IO
 * dispatcher, optionally biased and filtered by an operation zone. A blank query, a device without
 * a geocoder backend, no results and any exception all yield null.
 */
package br.com.obnomex.logistica.util

import android.content.Context
import android.location.Geocoder
import br.com.obnomex.logistica.domain.routing.AddressGeocoder
import br.com.obnomex.logistica.domain.routing.OperationZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Geocodificador nativo Android ([android.location.Geocoder]) - sem Maps SDK.
 */
class AndroidAddressGeocoder(
    private val context: Context,
) : AddressGeocoder {

    override suspend fun geocode(query: String, zone: OperationZone?): Pair<Double, Double>? =
        withContext(Dispatchers.IO) {
            if (query.isBlank()) return@withContext null
            if (!Geocoder.isPresent()) return@withContext null

            try {
                // Completa a busca com a zona quando o texto ainda nao a menciona.
                val q = if (zone != null && !query.contains(zone.displayName, ignoreCase = true)) {
                    "$query, ${zone.geocodeSuffix()}"
                } else {
                    query
                }
                val locale = Locale("pt", "BR")
                @Suppress("DEPRECATION")
                val results = Geocoder(context, locale).getFromLocationName(q, 8)
                    ?: return@withContext null
                // With a zone, the first of up to eight results lying inside it wins; hits outside
                // the zone are discarded even when they rank first, so the call can return null
                // despite results.
                val match = if (zone == null) {
                    results.firstOrNull()
                } else {
                    results.firstOrNull { address ->
                        zone.contains(address.latitude, address.longitude)
                    }
                }
                match?.let { it.latitude to it.longitude }
            } catch (_: Exception) {
                null
            }
        }
}
