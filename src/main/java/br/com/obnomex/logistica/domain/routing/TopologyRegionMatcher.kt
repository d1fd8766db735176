/*
 * Measures how well a print's street skeleton, once placed on the city, lands on the OSM street
 * graph. align keeps only junction nodes from both graphs and rejects early when there are no
 * roads, no OSM junctions or too few print junctions. Otherwise it asks DigitalToCityAligner for a
 * transform and scores it two ways: the share of print junctions that land within snap distance of
 * an OSM junction, and the mean distance from the skeleton samples to the nearest road.
 */
package br.com.obnomex.logistica.domain.routing

import kotlin.math.hypot

/**
 * Casa a topologia da print (cruzamentos do esqueleto) com a malha OSM em volta da âncora.
 */
object TopologyRegionMatcher {

    fun align(
        graph: StreetTopologyExtractor.Graph,
        osmTopo: OsmStreetTopology.Graph?,
        roads: List<OsmStreetSnapper.RoadPoint>,
        zone: OperationZone,
        anchor: Pair<Double, Double>?,
    ): TopologyMatchResult {
        val printJunctions = graph.nodes.filter { it.kind == StreetTopologyExtractor.NodeKind.JUNCTION }
        val osmJunctions = osmTopo?.nodes.orEmpty().filter { it.kind == StreetTopologyExtractor.NodeKind.JUNCTION }
        // A rejection has no transform, a zero score and zero matches, and infinite errors, but it
        // still reports both junction counts so the caller can see why it failed.
        fun rejected(reason: String) = TopologyMatchResult(
            null, 0.0, 0, 0.0, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, anchor == null, reason,
            printJunctions.size, osmJunctions.size,
        )
        if (roads.isEmpty() || osmJunctions.isEmpty()) return rejected("Malha OSM indisponível")
        if (printJunctions.size < GeoregistrationConfig.MIN_PRINT_JUNCTIONS) return rejected("Poucos cruzamentos na print")

        // The skeleton is laid on the roads by the aligner's search around the anchor (the depot
        // without one); the junctions then say how well the transform fits the street graph.
        val digital = DigitalToCityAligner.PrintDigital(0, graph.skeletonSamples, emptyMap(), emptyList())
        val aligned = DigitalToCityAligner.alignToCity(digital, roads, zone, anchor)
        val t = aligned.transform
        var matched = 0
        var residualSum = 0.0
        for (node in printJunctions) {
            val (lat, lon) = t.project(node.nx, node.ny)
            // The distance is planar, in raw degrees of latitude and longitude. minOf cannot run
            // on an empty list here, because the early return above rules out an empty
            // osmJunctions.
            val d = osmJunctions.minOf { hypot(it.lat - lat, it.lon - lon) }
            if (d <= GeoregistrationConfig.MAX_SNAP_DIST_DEG) {
                matched++
                residualSum += d
            }
        }
        // Samples whose nearest-road distance is not finite are dropped. If none remain, the mean
        // is infinite rather than NaN.
        val index = DigitalToCityAligner.RoadIndex(roads, zone)
        val roadDists = graph.skeletonSamples
            .map { (nx, ny) -> t.project(nx, ny).let { index.nearestDist(it.first, it.second) } }
            .filter { it.isFinite() }
        return TopologyMatchResult(
            transform = t,
            score = aligned.score,
            matchedJunctions = matched,
            confidence = matched.toDouble() / printJunctions.size,
            meanRoadDistDeg = if (roadDists.isEmpty()) Double.POSITIVE_INFINITY else roadDists.average(),
            residualErrorDeg = if (matched > 0) residualSum / matched else Double.POSITIVE_INFINITY,
            usedFallback = anchor == null,
            rejectionReason = null,
            printJunctions = printJunctions.size,
            osmCandidates = osmJunctions.size,
        )
    }
}
