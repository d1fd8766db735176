package br.com.obnomex.logistica.domain.routing

/** Fases visuais do pipeline de importação. */
enum class ImportPhase {
    /**
     * Declaration order defines the ordinal values, so reordering entries changes any comparison
     * by ordinal.
     */
    IDLE,
    CROP_MAP,
    DIGITAL_STREETS,
    ALIGN_CITY,
    MERGE_COHERENCE,
    DONE,
}
