/*
 * Exposes DigitalToCityAligner.SimilarityTransform as a plain (x, y) function, delegating every
 * call to project.
 */
package br.com.obnomex.logistica.domain.routing

private class SimilarityProjector(
    val transform: DigitalToCityAligner.SimilarityTransform
) : (Float, Float) -> Pair<Double, Double> {
    override fun invoke(x: Float, y: Float): Pair<Double, Double> =
        transform.project(x, y)
}
