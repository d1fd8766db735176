package br.com.obnomex.logistica.domain.routing

/**
 * Data gathered for one imported print: its position in the batch, the tip positions, the detected
 * street labels, the extracted street graph, the control points and an optional seed position with
 * a description of where it came from.
 */
data class PrintPack(
    val index: Int,
    val tips: Map<String, Pair<Float, Float>>,
    val streetLabels: List<StreetLabelDetection>,
    val graph: StreetTopologyExtractor.Graph,
    val controls: List<GeoControlPoint>,
    val seed: Pair<Double, Double>?,
    val seedSource: String,
)
