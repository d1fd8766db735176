/*
 * Exposes PrintToMapRegistration.Affine as a plain (x, y) function, delegating every call to
 * project.
 */
package br.com.obnomex.logistica.domain.routing

private class AffineProjector(
    val affine: PrintToMapRegistration.Affine
) : (Float, Float) -> Pair<Double, Double> {
    override fun invoke(x: Float, y: Float): Pair<Double, Double> =
        affine.project(x, y)
}
