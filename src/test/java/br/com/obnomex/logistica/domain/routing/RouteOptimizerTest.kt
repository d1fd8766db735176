/*
 * Tests RouteOptimizer on the DemoStops depot and sample stops: compareAll must yield one profile
 * per RouteObjective in enum order, each visiting every stop once, and twoOpt, run on the
 * nearest-neighbour tour over a Haversine distance matrix, must keep the start at index 0, keep
 * the same indices and add no length.
 */
package br.com.obnomex.logistica.domain.routing

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RouteOptimizerTest {
    private val start = DemoStops.mangueirinhaDepot
    private val stops = DemoStops.mangueirinhaSampleStops()

    @Test
    fun everyProfileVisitsEveryStopOnce() {
        val comparison = RouteOptimizer.compareAll(start, stops)
        assertEquals(RouteObjective.entries.toList(), comparison.profiles.map { it.objective })
        for (route in comparison.profiles) {
            assertEquals(stops.map { it.id }.sorted(), route.orderedStops.map { it.id }.sorted())
        }
    }

    @Test
    fun twoOptDoesNotLengthenTheNearestNeighbourPath() {
        val points = listOf(start) + stops
        val cost = Array(points.size) { i -> DoubleArray(points.size) { j -> Haversine.distanceKm(points[i], points[j]) } }
        fun length(tour: IntArray) = tour.toList().zipWithNext { a, b -> cost[a][b] }.sum()
        val nn = RouteOptimizer.nearestNeighborTour(points.size, cost)
        val tour = RouteOptimizer.twoOpt(nn, cost)
        assertEquals(0, tour[0])
        assertEquals(nn.sorted(), tour.sorted())
        // The 1e-9 km slack covers floating-point rounding when an equally long tour sums its legs
        // in another order.
        assertTrue(length(tour) <= length(nn) + 1e-9)
    }
}
