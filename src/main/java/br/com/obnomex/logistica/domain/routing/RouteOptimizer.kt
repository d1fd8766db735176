/*
 * Orders stops into an open route from a fixed start point and reports its distance and driving
 * time. optimize builds pairwise distance and time matrices and derives a cost matrix for the
 * objective. It seeds a tour with a greedy nearest-neighbour pass, refines it with 2-opt, then
 * sums real distance and time along the final order. compareAll repeats this for every objective.
 */
package br.com.obnomex.logistica.domain.routing

import kotlin.math.max

object RouteOptimizer {
    /**
     * Runs optimize once per RouteObjective entry, in declaration order, giving one profile per
     * objective.
     */
    fun compareAll(start: StopPoint, stops: List<StopPoint>): RouteComparison {
        require(stops.isNotEmpty()) { "Informe ao menos uma parada." }
        val results = RouteObjective.entries.map { optimize(start, stops, it) }
        return RouteComparison(start = start, profiles = results)
    }

    fun optimize(start: StopPoint, stops: List<StopPoint>, objective: RouteObjective): OptimizedRoute {
        require(stops.isNotEmpty()) { "Informe ao menos uma parada." }
        // Index 0 is always the start point, and both tour helpers keep it first.
        val points = listOf(start) + stops
        val n = points.size
        val dist = Array(n) { DoubleArray(n) }
        val timeH = Array(n) { DoubleArray(n) }
        for (i in 0 until n) {
            for (j in 0 until n) {
                if (i == j) continue
                val d = Haversine.distanceKm(points[i], points[j])
                dist[i][j] = d
                // Time is in hours from the hop-length speed model; the diagonal stays 0 in both
                // matrices.
                timeH[i][j] = d / speedKmhForHop(d)
            }
        }

        val cost = buildCostMatrix(dist, timeH, objective)
        val nn = nearestNeighborTour(n, cost)
        val tour = twoOpt(nn, cost)
        val orderedStops = tour.drop(1).map { points[it] }

        var total = 0.0
        var totalMin = 0.0
        // The route is open: it ends at the last stop with no leg back to the start.
        for (i in 0 until tour.size - 1) {
            val a = tour[i]
            val b = tour[i + 1]
            total += dist[a][b]
            totalMin += timeH[a][b] * 60.0
        }

        return OptimizedRoute(
            objective = objective,
            orderedStops = orderedStops,
            totalDistanceKm = total,
            totalDurationMin = totalMin
        )
    }

    private fun buildCostMatrix(
        dist: Array<DoubleArray>,
        timeH: Array<DoubleArray>,
        objective: RouteObjective
    ): Array<DoubleArray> {
        val n = dist.size
        return when (objective) {
            RouteObjective.ECONOMICA -> dist.map { it.copyOf() }.toTypedArray()
            RouteObjective.RAPIDA -> timeH.map { it.copyOf() }.toTypedArray()
            RouteObjective.EQUILIBRADA -> {
                // Starting at 1e-9 keeps the divisions finite when all points coincide and every
                // hop is zero.
                var dMax = 1e-9
                var tMax = 1e-9
                for (i in 0 until n) {
                    for (j in 0 until n) {
                        if (i == j) continue
                        dMax = max(dMax, dist[i][j])
                        tMax = max(tMax, timeH[i][j])
                    }
                }
                // Each off-diagonal cost averages distance and time, each divided by its largest
                // hop, so it lies in 0..1.
                Array(n) { i ->
                    DoubleArray(n) { j ->
                        if (i == j) 0.0 else (dist[i][j] / dMax) * 0.5 + (timeH[i][j] / tMax) * 0.5
                    }
                }
            }
        }
    }

    // Heurística de velocidade urbana por trecho.
    private const val SHORT_HOP_KM = 0.4
    private const val LONG_HOP_KM = 2.5
    private const val SPEED_URBAN_KMH = 18.0
    private const val SPEED_ARTERIAL_KMH = 42.0

    /**
     * Example: a 1.45 km hop gives t = 0.5 and 18 + 0.5 × 24 = 30 km/h, about 2.9 minutes; hops up
     * to 0.4 km use 18 km/h, from 2.5 km on 42 km/h.
     */
    internal fun speedKmhForHop(distanceKm: Double): Double = when {
        distanceKm <= SHORT_HOP_KM -> SPEED_URBAN_KMH
        distanceKm >= LONG_HOP_KM -> SPEED_ARTERIAL_KMH
        else -> {
            // interpolação simples entre velocidades por extensão do trecho
            val t = (distanceKm - SHORT_HOP_KM) / (LONG_HOP_KM - SHORT_HOP_KM)
            SPEED_URBAN_KMH + t * (SPEED_ARTERIAL_KMH - SPEED_URBAN_KMH)
        }
    }

    /**
     * Greedy tour from index 0: each step moves to the cheapest unvisited point, ties going to the
     * lowest index because the comparison is strict.
     */
    internal fun nearestNeighborTour(n: Int, cost: Array<DoubleArray>): IntArray {
        val visited = BooleanArray(n)
        val tour = IntArray(n)
        var current = 0
        visited[0] = true
        tour[0] = 0
        for (step in 1 until n) {
            var best = -1
            var bestCost = Double.POSITIVE_INFINITY
            for (candidate in 1 until n) {
                if (visited[candidate]) continue
                if (cost[current][candidate] < bestCost) {
                    bestCost = cost[current][candidate]
                    best = candidate
                }
            }
            // Throws IllegalArgumentException if no remaining cost compared below infinity, such
            // as when all are NaN or infinite.
            require(best >= 0)
            visited[best] = true
            tour[step] = best
            current = best
        }
        return tour
    }

    /**
     * Works on a copy and repeats full passes until none lowers the cost by more than 1e-12, so
     * float noise cannot cause endless swaps.
     */
    internal fun twoOpt(order: IntArray, cost: Array<DoubleArray>): IntArray {
        val tour = order.copyOf()
        var improved = true
        while (improved) {
            improved = false
            val n = tour.size
            // i starts at 1, so the start point never moves.
            for (i in 1 until n - 1) {
                for (k in i + 1 until n) {
                    val delta = twoOptDelta(tour, i, k, cost)
                    if (delta < -1e-12) {
                        reverseSegment(tour, i, k)
                        improved = true
                    }
                }
            }
        }
        return tour
    }

    /**
     * Counts only the two boundary edges, so it equals the true change only for a symmetric cost
     * matrix.
     */
    private fun twoOptDelta(path: IntArray, i: Int, k: Int, cost: Array<DoubleArray>): Double {
        val a = path[i - 1]
        val b = path[i]
        val c = path[k]
        // When k is the last position there is no following edge, so only the edge entering the
        // segment changes.
        val d = path.getOrNull(k + 1)
        val before = cost[a][b] + (d?.let { cost[c][it] } ?: 0.0)
        val after = cost[a][c] + (d?.let { cost[b][it] } ?: 0.0)
        return after - before
    }

    private fun reverseSegment(path: IntArray, i: Int, k: Int) {
        var left = i
        var right = k
        while (left < right) {
            val tmp = path[left]
            path[left] = path[right]
            path[right] = tmp
            left++
            right--
        }
    }
}
