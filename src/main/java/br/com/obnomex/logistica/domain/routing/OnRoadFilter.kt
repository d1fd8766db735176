/*
 * Pulls each stop inside the zone's box and snaps it onto the road data, then orders the stops by
 * their external stop number.
 */
package br.com.obnomex.logistica.domain.routing

object OnRoadFilter {

    fun filter(
        stops: List<StopPoint>,
        roads: List<OsmStreetSnapper.RoadPoint>,
        zone: OperationZone,
        network: OsmStreetSnapper.RoadNetwork? = null
    ): List<StopPoint> {
        if (stops.isEmpty()) return emptyList()
        val ways = network?.ways ?: emptyList()
        val snapped = stops.map { stop ->
            val (lat, lon) = zone.clamp(stop.latitude, stop.longitude)
            // A network with at least one way takes priority, so the roads list is only used when
            // the network is null or has no ways; both paths use the same 0.00032 tolerance.
            val snappedPos = if (ways.isNotEmpty()) {
                OsmStreetSnapper.softSnapToSegment(lat, lon, ways, 0.00032)
            } else {
                OsmStreetSnapper.softSnap(lat, lon, roads, 0.00032)
            }
            stop.copy(latitude = snappedPos.first, longitude = snappedPos.second)
        }
        // Números puros primeiro, depois "aN" (a partir de 10000), sem número por último.
        return snapped.sortedBy { stop ->
            val ext = stop.externalStopNumber
            // Keys: "7" gives 7, "a5" gives 10005, a bare "a" gives 10000, and null or anything
            // else gives Int.MAX_VALUE. Because sortedBy is stable, equal keys keep their input
            // order.
            ext?.toIntOrNull() ?: ext?.takeIf { it.startsWith("a") }
                ?.let { 10000 + (it.drop(1).toIntOrNull() ?: 0) } ?: Int.MAX_VALUE
        }
    }
}
