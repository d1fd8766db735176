/*
 * Turns a sequence of coordinates into one continuous polyline that follows the streets. The
 * public functions move the work onto the IO dispatcher and call routeWaypoints, which asks the
 * public OSRM route service for the path and reads the GeoJSON geometry with parseGeoJson. If the
 * request fails, returns a non-2xx status, or gives back fewer than two points, roadGraphChain
 * builds the path instead by snapping interpolated points onto the supplied road points. With no
 * road points, that fallback returns the input coordinates unchanged.
 */
package br.com.obnomex.logistica.domain.routing

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Roteamento rua-a-rua (OSRM público, sem chave de API).
 *
 * O geometries=geojson devolve a linha completa das ruas percorridas.
 */
object StreetRouter {

    data class LatLng(val latitude: Double, val longitude: Double)

    suspend fun routeBetween(
        fromLat: Double,
        fromLon: Double,
        toLat: Double,
        toLon: Double,
        roads: List<OsmStreetSnapper.RoadPoint> = emptyList(),
    ): List<LatLng> = withContext(Dispatchers.IO) {
        routeWaypoints(
            listOf(LatLng(fromLat, fromLon), LatLng(toLat, toLon)),
            roads,
        )
    }

    /**
     * Rota contínua unindo pontos em sequência (pisar em cada um).
     * Acima de 40 pontos, roteia em lotes que compartilham o ponto de junção.
     */
    suspend fun routeThrough(
        points: List<LatLng>,
        roads: List<OsmStreetSnapper.RoadPoint> = emptyList(),
    ): List<LatLng> = withContext(Dispatchers.IO) {
        // Fewer than two points cannot form a route, so they are returned as given and no request
        // is made.
        if (points.size < 2) return@withContext points
        if (points.size <= 40) {
            return@withContext routeWaypoints(points, roads)
        }
        val out = mutableListOf<LatLng>()
        var startIdx = 0
        while (startIdx < points.lastIndex) {
            // Each chunk covers at most 40 points, and the next chunk starts at this chunk's end,
            // so neighbouring chunks share a junction point; for 100 points the chunks are 0–39,
            // 39–78 and 78–99.
            val endIdx = minOf(startIdx + 39, points.lastIndex)
            val chunk = routeWaypoints(points.subList(startIdx, endIdx + 1), roads)
            if (out.isNotEmpty() && chunk.isNotEmpty()) {
                // Later chunks begin at the shared junction point, which the previous chunk
                // already added, so their first point is dropped.
                out.addAll(chunk.drop(1))
            } else {
                out.addAll(chunk)
            }
            startIdx = endIdx
        }
        out.ifEmpty { roadGraphChain(points, roads) }
    }

    private fun routeWaypoints(
        points: List<LatLng>,
        roads: List<OsmStreetSnapper.RoadPoint>,
    ): List<LatLng> {
        if (points.size < 2) return points
        return try {
            // OSRM expects "longitude,latitude" pairs joined by semicolons, which is the reverse
            // of the order LatLng stores.
            val coords = points.joinToString(";") { "${it.longitude},${it.latitude}" }
            val url = URL(
                "https://router.project-osrm.org/route/v1/driving/$coords" +
                    "?overview=full&geometries=geojson&steps=false",
            )
            val conn = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 10_000
                readTimeout = 18_000
                setRequestProperty("User-Agent", "LogisticaEntregas/1.0")
            }
            // Non-2xx responses go to the road-graph fallback without reading the body.
            if (conn.responseCode !in 200..299) {
                return roadGraphChain(points, roads)
            }
            val body = conn.inputStream.bufferedReader().readText()
            // Geometry with fewer than two points counts as a failure, just like an error
            // response.
            parseGeoJson(body).takeIf { it.size >= 2 } ?: roadGraphChain(points, roads)
        } catch (_: Exception) {
            // Any exception, such as a timeout, network error or malformed JSON, also takes the
            // fallback path.
            roadGraphChain(points, roads)
        }
    }

    private fun parseGeoJson(json: String): List<LatLng> {
        val root = JSONObject(json)
        // Only a response whose code is "Ok" is used; an empty list tells the caller to fall back.
        if (root.optString("code") != "Ok") return emptyList()
        val routes = root.optJSONArray("routes") ?: return emptyList()
        if (routes.length() == 0) return emptyList()
        val geom = routes.getJSONObject(0).optJSONObject("geometry") ?: return emptyList()
        val coords = geom.optJSONArray("coordinates") ?: return emptyList()
        val geometry = ArrayList<LatLng>(coords.length())
        for (i in 0 until coords.length()) {
            val pt = coords.getJSONArray(i)
            // GeoJSON stores positions as [longitude, latitude], so the indices are swapped when
            // building LatLng.
            geometry.add(LatLng(pt.getDouble(1), pt.getDouble(0)))
        }
        return geometry
    }

    /**
     * Conecta waypoints pelo grafo de ruas quando OSRM falha.
     * Cada trecho segue a pista.
     */
    private fun roadGraphChain(
        points: List<LatLng>,
        roads: List<OsmStreetSnapper.RoadPoint>,
    ): List<LatLng> {
        // Without road points there is nothing to snap to, so the waypoints are returned as
        // straight segments.
        if (roads.isEmpty()) return points
        val merged = mutableListOf<LatLng>()
        for (i in 0 until points.lastIndex) {
            val segment = toRoadGraphPath(points[i], points[i + 1], roads)
            if (merged.isNotEmpty()) {
                // Each segment starts at the previous segment's end snap, so its first point is
                // dropped to avoid repeating it.
                merged.addAll(segment.drop(1))
            } else {
                merged.addAll(segment)
            }
        }
        return if (merged.size >= 2) merged else points
    }

    fun toRoadGraphPath(
        from: LatLng,
        to: LatLng,
        roads: List<OsmStreetSnapper.RoadPoint>,
    ): List<LatLng> {
        if (roads.isEmpty()) return listOf(from, to)
        val startSnap = OsmStreetSnapper.snap(from.latitude, from.longitude, roads)
        val endSnap = OsmStreetSnapper.snap(to.latitude, to.longitude, roads)
        val path = mutableListOf<LatLng>()
        path.add(LatLng(startSnap.first, startSnap.second))
        // The straight line between the two snapped ends is sampled at 13 inner points, t = 1/14
        // up to 13/14, and each sample is snapped onto the road points.
        val steps = 14
        for (s in 1 until steps) {
            val t = s.toDouble() / steps
            val midLat = startSnap.first + (endSnap.first - startSnap.first) * t
            val midLon = startSnap.second + (endSnap.second - startSnap.second) * t
            val snap = OsmStreetSnapper.snap(midLat, midLon, roads)
            val last = path.last()
            val gapDeg = java.lang.Math.hypot(snap.first - last.latitude, snap.second - last.longitude)
            // A sample is kept only if it lies more than 0.00007 degrees from the last kept point,
            // so several samples snapping to the same road point add it once.
            if (gapDeg > 0.00007) path.add(LatLng(snap.first, snap.second))
        }
        // The end snap is always added, so the path has at least two points even when every sample
        // was dropped.
        path.add(LatLng(endSnap.first, endSnap.second))
        return path
    }
}
