/*
 * Business objectives for a route, each with a label and a short hint for display.
 */
package br.com.obnomex.logistica.domain.routing

/** Objetivo de negócio da rota. */
enum class RouteObjective(
    val displayName: String,
    val shortHint: String
) {
    RAPIDA("Rápida", "Menos tempo estimado na rua"),
    ECONOMICA("Econômica", "Menos quilômetros / combustível"),
    EQUILIBRADA("Equilibrada", "Meio termo entre tempo e km")
}
