package br.com.obnomex.logistica.domain.routing

/** Resultado do match topológico. */
data class TopologyMatchResult(
    val transform: DigitalToCityAligner.SimilarityTransform?,
    /** Score agregado ponderado. */
    val score: Double,
    val matchedJunctions: Int,
    /** Confiança do vínculo. */
    val confidence: Double,
    /** Distância média às ruas do OSM (graus). */
    val meanRoadDistDeg: Double,
    val residualErrorDeg: Double,
    val usedFallback: Boolean,
    val rejectionReason: String?,
    val printJunctions: Int = 0,
    val osmCandidates: Int = 0,
) {
    /**
     * Acceptance needs a transform, no rejection reason, and all four thresholds met; failing any
     * one rejects the match.
     */
    val accepted: Boolean
        get() = transform != null && rejectionReason == null &&
            confidence >= GeoregistrationConfig.MIN_CONFIDENCE &&
            matchedJunctions >= GeoregistrationConfig.MIN_MATCHED_JUNCTIONS &&
            score >= GeoregistrationConfig.MIN_TOPOLOGY_SCORE &&
            // ~55 m
            meanRoadDistDeg <= GeoregistrationConfig.MAX_MEAN_ROAD_DIST_DEG
}
