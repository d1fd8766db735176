/*
 * Fetches road geometry for an operation zone's bounding box from the Overpass API and turns it
 * into a flat vertex list plus one polyline per way, which the snapping functions then use to move
 * a coordinate onto the nearest road. A failed request, a non-2xx reply, a parse error or a reply
 * without "elements" all give an empty network instead of an exception. Every snapping function
 * returns the input unchanged when its road input is empty or when the nearest match is farther
 * than its threshold. All distances are plain Euclidean in degrees.
 */
package br.com.obnomex.logistica.domain.routing

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.math.hypot
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Carrega malha viária OSM e encaixa pinos nas ruas.
 */
object OsmStreetSnapper {

    data class RoadPoint(val latitude: Double, val longitude: Double)

    data class RoadNetwork(
        val points: List<RoadPoint>,
        val ways: List<RoadWay>
    ) {
        /**
         * Checks only the points, so a network can have points but no ways when every way had
         * fewer than two vertices.
         */
        val isEmpty: Boolean get() = points.isEmpty()
    }

    data class RoadWay(val points: List<RoadPoint>)

    suspend fun loadRoadPoints(zone: OperationZone): List<RoadPoint> =
        loadNetwork(zone).points

    /**
     * Runs on the IO dispatcher because HttpURLConnection blocks. The bbox is given as
     * minLat,minLon,maxLat,maxLon, and "out geom" puts each way's coordinates inline so no
     * separate node lookup is needed.
     */
    suspend fun loadNetwork(zone: OperationZone): RoadNetwork = withContext(Dispatchers.IO) {
        val query = """
            [out:json][timeout:25];
            (
              way["highway"~"^(residential|tertiary|secondary|primary|unclassified|living_street|service)$"]
                (${zone.minLat},${zone.minLon},${zone.maxLat},${zone.maxLon});
            );
            out geom;
        """.trimIndent()

        try {
            val conn = (URL("https://overpass-api.de/api/interpreter").openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 12_000
                readTimeout = 20_000
                doOutput = true
                setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            }
            // Overpass reads the query from a form field named data, so the query is URL-encoded
            // after that prefix.
            conn.outputStream.use { os ->
                val body = "data=" + URLEncoder.encode(query, "UTF-8")
                os.write(body.toByteArray(Charsets.UTF_8))
            }
            // Rejected requests give an empty network instead of throwing, so callers only need to
            // handle emptiness.
            if (conn.responseCode !in 200..299) return@withContext RoadNetwork(emptyList(), emptyList())
            val text = conn.inputStream.bufferedReader().readText()
            parseNetwork(text)
        } catch (e: Exception) {
            // Also catches JSON errors such as a geometry point missing lat or lon (getDouble
            // throws), so a bad reply cannot be told apart from an area with no roads.
            RoadNetwork(emptyList(), emptyList())
        }
    }

    private fun parseNetwork(json: String): RoadNetwork {
        val elements = JSONObject(json).optJSONArray("elements") ?: return RoadNetwork(emptyList(), emptyList())
        val points = ArrayList<RoadPoint>(4096)
        val ways = ArrayList<RoadWay>(512)
        for (i in 0 until elements.length()) {
            val el = elements.optJSONObject(i) ?: continue
            val geom = el.optJSONArray("geometry") ?: continue
            val wayPoints = ArrayList<RoadPoint>(geom.length())
            for (k in 0 until geom.length()) {
                val pt = geom.optJSONObject(k) ?: continue
                val p = RoadPoint(pt.getDouble("lat"), pt.getDouble("lon"))
                wayPoints.add(p)
                // Each vertex is appended to the flat list, so vertices shared by ways appear more
                // than once.
                points.add(p)
            }
            // Ways with a single vertex still add that vertex to points but form no segment.
            if (wayPoints.size >= 2) ways.add(RoadWay(wayPoints))
        }
        return RoadNetwork(points, ways)
    }

    /** Vértice OSM mais próximo (último recurso). */
    fun softSnap(
        lat: Double,
        lon: Double,
        roads: List<RoadPoint>,
        maxDistDeg: Double = 0.0004
    ): Pair<Double, Double> = snap(lat, lon, roads, maxDistDeg)

    /**
     * Encaixa na **projeção perpendicular** mais próxima de uma via (linha entre vértices OSM).
     * Isso espalha pinos ao longo das ruas.
     */
    fun softSnapToSegment(
        lat: Double,
        lon: Double,
        ways: List<RoadWay>,
        maxDistDeg: Double = 0.00032
    ): Pair<Double, Double> {
        // Checks every segment of every way, so cost grows with the total vertex count.
        if (ways.isEmpty()) return lat to lon
        var best: Pair<Double, Double>? = null
        var bestDist = Double.POSITIVE_INFINITY
        for (way in ways) {
            val pts = way.points
            if (pts.size < 2) continue
            for (i in 0 until pts.lastIndex) {
                val a = pts[i]
                val b = pts[i + 1]
                val (sLat, sLon, dist) = closestOnSegment(lat, lon, a.latitude, a.longitude, b.latitude, b.longitude)
                // Strict comparison keeps the first segment found when distances tie.
                if (dist < bestDist) {
                    bestDist = dist
                    best = sLat to sLon
                }
            }
        }
        // The threshold is applied only to the overall best match, so a pin far from every road
        // keeps its own position.
        if (best == null || bestDist > maxDistDeg) return lat to lon
        return best
    }

    fun softSnapToNetwork(
        lat: Double,
        lon: Double,
        network: RoadNetwork,
        maxDistDeg: Double = 0.00032
    ): Pair<Double, Double> {
        // Segment projection is preferred and nearest-vertex snapping is used only when no way
        // exists.
        if (!network.ways.isEmpty()) {
            return softSnapToSegment(lat, lon, network.ways, maxDistDeg)
        }
        return softSnap(lat, lon, network.points, maxDistDeg)
    }

    fun closestOnSegment(
        lat: Double,
        lon: Double,
        aLat: Double,
        aLon: Double,
        bLat: Double,
        bLon: Double
    ): Triple<Double, Double, Double> {
        val dx = bLat - aLat
        val dy = bLon - aLon
        val len2 = dx * dx + dy * dy
        // A zero-length segment would divide by zero below, so the distance to its first endpoint
        // is used.
        if (len2 < 1e-18) {
            val d = hypot(lat - aLat, lon - aLon)
            return Triple(aLat, aLon, d)
        }
        // With a=(0,0), b=(0,2) and p=(1,1): len2=4 and t=2/4=0.5, giving (0,1) at distance 1. For
        // p=(0,3), t=1.5 is clamped to 1, giving b.
        var t = ((lat - aLat) * dx + (lon - aLon) * dy) / len2
        t = t.coerceIn(0.0, 1.0)
        val sLat = aLat + t * dx
        val sLon = aLon + t * dy
        val d = hypot(lat - sLat, lon - sLon)
        return Triple(sLat, sLon, d)
    }

    /**
     * Infinite threshold means any non-empty list always yields its nearest vertex.
     */
    fun forceSnap(lat: Double, lon: Double, roads: List<RoadPoint>): Pair<Double, Double> =
        snap(lat, lon, roads, Double.POSITIVE_INFINITY)

    /** Compatibilidade — limita ao núcleo urbano e encaixa no vértice mais próximo. */
    @Deprecated("Colapsava pinos no centro — use softSnapToSegment")
    fun snapToDenseUrban(
        lat: Double,
        lon: Double,
        urbanRoads: List<RoadPoint>,
        index: DigitalToCityAligner.RoadIndex,
        zone: OperationZone
    ): Pair<Double, Double> {
        // Clamps to the urban core before snapping, so the snapped result may lie far from the
        // original pin.
        val (cLat, cLon) = zone.clampToUrbanCore(lat, lon)
        return softSnap(cLat, cLon, urbanRoads, 0.00032)
    }

    fun snap(
        lat: Double,
        lon: Double,
        roads: List<RoadPoint>,
        maxDistDeg: Double = 0.0011
    ): Pair<Double, Double> {
        if (roads.isEmpty()) return lat to lon
        var best = roads.first()
        var bestDist = Double.POSITIVE_INFINITY
        for (p in roads) {
            val d = kotlin.math.hypot(p.latitude - lat, p.longitude - lon)
            if (d < bestDist) {
                bestDist = d
                best = p
            }
        }
        // Beyond maxDistDeg the original point is kept instead of the nearest vertex.
        if (bestDist > maxDistDeg) return lat to lon
        return best.latitude to best.longitude
    }
}
