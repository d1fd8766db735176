package br.com.obnomex.logistica.domain.routing

/** Config de alinhamento geográfico a partir da imagem. */
object GeoregistrationConfig {
    const val MIN_PRINT_JUNCTIONS = 3
    const val MIN_MATCHED_JUNCTIONS = 3
    const val MIN_TOPOLOGY_SCORE = 18.0
    /** Desvio máximo rua → grafo real (~35 m). */
    const val MAX_SNAP_DIST_DEG = 0.00032
    /** Distância média máxima até as vias. */
    const val MAX_MEAN_ROAD_DIST_DEG = 0.0005
    const val MAX_RESIDUAL_ERROR_DEG = 0.00072
    const val MIN_CONFIDENCE = 0.55
    /**
     * Card controls rank well above street labels. Street labels sit exactly at MIN_CONFIDENCE.
     */
    const val CARD_CONTROL_CONFIDENCE = 0.92
    const val STREET_LABEL_CONTROL_CONFIDENCE = 0.55
    /**
     * Two points fix a similarity transform, and an affine transform needs three non-collinear
     * points.
     */
    const val MIN_CONTROLS_FOR_SIMILARITY = 2
    const val MIN_CONTROLS_FOR_AFFINE = 3
}
