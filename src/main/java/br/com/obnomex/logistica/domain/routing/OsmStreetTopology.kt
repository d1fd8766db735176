package br.com.obnomex.logistica.domain.routing

import kotlin.math.atan2

/**
 * Leitor de topologia de via a partir dos ways crus do download OSM
 * ([OsmStreetSnapper.RoadNetwork]).
 *
 * Opera sobre `(lat, lon)` crus por vértice: agrupa vértices próximos por célula,
 * liga os vizinhos de cada trecho dentro da [OperationZone] e calcula pra onde cada
 * via "vai" de cada cruzamento.
 */
object OsmStreetTopology {

    data class Node(
        val id: Int,
        val lat: Double,
        val lon: Double,
        val degree: Int,
        val kind: StreetTopologyExtractor.NodeKind,
        /** Bearing (graus, 0 = Leste, sentido horário) de cada via que parte deste vértice. */
        val bearingsDeg: List<Float>,
    ) {
        /** Ângulos (graus, no sentido horário) ENTRE cada aresta vizinha consecutiva. */
        fun angleGaps(): List<Float> {
            if (bearingsDeg.size < 2) return emptyList()
            val sorted = bearingsDeg.sorted()
            return sorted.mapIndexed { i, b ->
                val next = sorted[(i + 1) % sorted.size]
                var diff = next - b
                // With equal bearings the gap becomes 360, not 0.
                if (diff <= 0f) diff += 360f
                diff
            }
        }
    }

    data class Graph(
        val nodes: List<Node>,
        val edges: List<Pair<Int, Int>>,
    )

    fun fromNetwork(
        net: OsmStreetSnapper.RoadNetwork,
        zone: OperationZone,
    ): Graph {
        val joinEps = 0.00011
        // Empacota os índices de célula (lat, lon) num único Long.
        fun key(latD: Double, lonD: Double): Long {
            // toInt truncates towards zero, so the cells on either side of the equator or meridian
            // 0 merge into the same index 0 (for example -0.00005 and +0.00005).
            val c = (latD / joinEps).toInt()
            val r = (lonD / joinEps).toInt()
            // The column goes in the high 32 bits and the row in the low 32 bits; the mask stops a
            // negative row (west longitude) from sign-extending over the column.
            return (c.toLong() shl 32) xor (r.toLong() and 0xFFFFFFFFL)
        }

        data class Acc(var lat: Double, var lon: Double, var n: Int, val nbrs: HashSet<Long>)

        val acc = HashMap<Long, Acc>()

        for (way in net.ways) {
            if (way.points.size < 2) continue
            for (i in 0 until way.points.lastIndex) {
                val a = way.points[i]
                val b = way.points[i + 1]
                // A segment enters when at least one end is in the zone, so cells just outside the
                // boundary also become vertices.
                if (!zone.contains(a.latitude, a.longitude) && !zone.contains(b.latitude, b.longitude)) continue
                val ka = key(a.latitude, a.longitude)
                val kb = key(b.latitude, b.longitude)
                val na = acc.getOrPut(ka) { Acc(a.latitude, a.longitude, 0, hashSetOf()) }
                // Running mean: the vertex converges to the average of all points that fell in the
                // cell, counting each point once per segment it belongs to.
                na.lat = (na.lat * na.n + a.latitude) / (na.n + 1)
                na.lon = (na.lon * na.n + a.longitude) / (na.n + 1)
                na.n++
                val nb = acc.getOrPut(kb) { Acc(b.latitude, b.longitude, 0, hashSetOf()) }
                nb.lat = (nb.lat * nb.n + b.latitude) / (nb.n + 1)
                nb.lon = (nb.lon * nb.n + b.longitude) / (nb.n + 1)
                nb.n++
                if (ka != kb) {
                    na.nbrs += kb
                    nb.nbrs += ka
                }
            }
        }

        val index = HashMap<Long, Int>()
        for (k in acc.keys) index[k] = index.size

        val nodes = mutableListOf<Node>()
        val edgeSet = HashSet<Long>()
        val edges = mutableListOf<Pair<Int, Int>>()

        for ((key, v) in acc) {
            val id = index.getValue(key)
            val bearings = mutableListOf<Float>()
            for (nk in v.nbrs) {
                val nb = acc[nk] ?: continue
                val dLon = nb.lon - v.lon
                // Latitude is negated so that, with x = longitude, the angle grows clockwise: 0 =
                // East, 90 = South. Example: a neighbour due north gives atan2(-d, 0) = -90,
                // adjusted to 270.
                val dLatN = -(nb.lat - v.lat)
                var deg = Math.toDegrees(atan2(dLatN, dLon)).toFloat()
                if (deg < 0f) deg += 360f
                bearings += deg
                val other = index.getValue(nk)
                // Unordered pair packed into a Long with the smaller id first, so A–B and B–A are
                // counted once.
                val edgeId = if (id < other) (id.toLong() shl 32 or other.toLong())
                else (other.toLong() shl 32 or id.toLong())
                if (edgeSet.add(edgeId)) edges += id to other
            }
            val degree = v.nbrs.size
            // Vertices of degree 2 (mid-street) and isolated ones are dropped from nodes, yet
            // their edges stay in edges, so an edge can point at an id that is absent from nodes.
            if (degree == 0 || degree == 2) continue
            val kindEnum = when (degree) {
                1 -> StreetTopologyExtractor.NodeKind.END
                else -> StreetTopologyExtractor.NodeKind.JUNCTION
            }
            nodes += Node(id, v.lat, v.lon, degree, kindEnum, bearings.sorted())
        }
        return Graph(nodes, edges)
    }
}
