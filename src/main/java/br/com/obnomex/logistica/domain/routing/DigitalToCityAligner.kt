/*
 * Fits a flat digital map image onto real street geometry by brute-force search over similarity
 * transforms. extractDigital samples edge pixels of a bitmap into normalized coordinates in [0,1].
 * alignToCity then tries each combination of seed center, center offset, rotation and scale,
 * scoring each candidate with scoreTransform against a grid of road points held in RoadIndex. The
 * winning transform projects each named tip to latitude and longitude, clamps it to the zone and
 * softly snaps it to a nearby road, recording how far the tip sits from the art center.
 */
package br.com.obnomex.logistica.domain.routing

import android.graphics.Bitmap
import android.graphics.Color
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/** Cola a arte plana do mapa digital na malha urbana (OSM), numa escala consistente com a zona. */
object DigitalToCityAligner {

    /**
     * Maps normalized art coordinates, rotated about the art center (0.5, 0.5), to latitude and
     * longitude around a chosen center.
     */
    data class SimilarityTransform(
        val rotationDeg: Double,
        val scaleDeg: Double,      // graus de lat por unidade normalizada da arte
        val centerLat: Double,
        val centerLon: Double
    ) {
        fun project(nx: Float, ny: Float): Pair<Double, Double> {
            val dx = nx - 0.5
            val dy = ny - 0.5
            val rad = rotationDeg * PI / 180.0
            val cr = cos(rad)
            val sr = sin(rad)
            val rx = cr * dx - sr * dy
            val ry = sr * dx + cr * dy
            // Image y grows downward, so latitude subtracts ry. For example, with nx=0.5, ny=1,
            // rotation 0 and scale 0.0075, ry=0.5 and the point lands 0.00375 degrees south of the
            // center.
            val lat = centerLat - ry * scaleDeg
            // correção de longitude pela latitude do centro
            val lonScale = cos(centerLat * PI / 180.0).coerceAtLeast(0.2)
            val lon = centerLon + rx * scaleDeg / lonScale
            return lat to lon
        }
    }

    data class PrintDigital(
        val printIndex: Int,
        val digitalSamples: List<Pair<Float, Float>>,
        val tips: Map<String, Pair<Float, Float>>,
        val streetNames: List<String>
    )

    data class AlignedPrint(
        val printIndex: Int,
        val transform: SimilarityTransform,
        val score: Double,
        val projectedTips: Map<String, Pair<Double, Double>>,
        val extremity: Map<String, Float>,
    )

    /**
     * Hashes road points into square cells of 0.0007 degrees, keeping only points inside the given
     * zone.
     */
    class RoadIndex(
        roads: List<OsmStreetSnapper.RoadPoint>,
        zone: OperationZone
    ) {
        private val cell = 0.0007
        private val buckets = HashMap<Long, ArrayList<OsmStreetSnapper.RoadPoint>>()
        init {
            roads.forEach { r ->
                if (!zone.contains(r.latitude, r.longitude)) return@forEach
                buckets.getOrPut(key(r.latitude, r.longitude)) { ArrayList() }.add(r)
            }
        }
        /**
         * Looks only at the 3x3 block of cells around the point. It returns positive infinity when
         * that block is empty, and the distance is measured in raw degrees without longitude
         * correction.
         */
        fun nearestDist(lat: Double, lon: Double): Double {
            val i = (lat / cell).toInt()
            val j = (lon / cell).toInt()
            var best = Double.POSITIVE_INFINITY
            for (di in -1..1) for (dj in -1..1) {
                val b = buckets[pack(i + di, j + dj)] ?: continue
                b.forEach { r ->
                    val d = hypot(r.latitude - lat, r.longitude - lon)
                    if (d < best) best = d
                }
            }
            return best
        }

        /**
         * Counts all road points in the same 3x3 block that nearestDist scans.
         */
        fun density(lat: Double, lon: Double): Int {
            val i = (lat / cell).toInt()
            val j = (lon / cell).toInt()
            var n = 0
            for (di in -1..1) for (dj in -1..1) {
                n += buckets[pack(i + di, j + dj)]?.size ?: 0
            }
            return n
        }

        /**
         * Searches rings of cells outward, up to radius 4, and stops at the first ring that yields
         * a point whose own neighborhood holds at least minDensity points. It returns null if no
         * ring does.
         */
        fun nearestInDenseCell(lat: Double, lon: Double, minDensity: Int = 3): OsmStreetSnapper.RoadPoint? {
            val i = (lat / cell).toInt()
            val j = (lon / cell).toInt()
            var best: OsmStreetSnapper.RoadPoint? = null
            var bestD = Double.POSITIVE_INFINITY
            for (radius in 0..4) {
                for (di in -radius..radius) for (dj in -radius..radius) {
                    // For radius above zero, only cells on the ring's border are visited, so no
                    // cell is scanned twice.
                    if (max(abs(di), abs(dj)) != radius && radius > 0) continue
                    val b = buckets[pack(i + di, j + dj)] ?: continue
                    val cellLat = lat + di * cell
                    val cellLon = lon + dj * cell
                    // In rings 0 and 1, a sparse cell is skipped outright; from ring 2 onward only
                    // the per-point density check below applies.
                    if (density(cellLat, cellLon) < minDensity && radius < 2) continue
                    b.forEach { r ->
                        if (density(r.latitude, r.longitude) < minDensity) return@forEach
                        val d = hypot(r.latitude - lat, r.longitude - lon)
                        if (d < bestD) {
                            bestD = d
                            best = r
                        }
                    }
                }
                if (best != null) break
            }
            return best
        }

        private fun key(lat: Double, lon: Double): Long = pack((lat / cell).toInt(), (lon / cell).toInt())
        /**
         * Puts i in the high 32 bits and masks j to the low 32 bits, so a negative j cannot
         * sign-extend over i.
         */
        private fun pack(i: Int, j: Int): Long = (i.toLong() shl 32) xor (j.toLong() and 0xFFFFFFFFL)
    }

    fun extractDigital(
        crop: Bitmap,
        printIndex: Int,
        tips: Map<String, Pair<Float, Float>>,
        streetNames: List<String>,
    ): PrintDigital {
        val w = crop.width
        val h = crop.height
        // Sampling step in pixels, at least 3. A 900x600 crop gives 600/90 = 6.
        val stride = max(3, min(w, h) / 90)
        val pts = ArrayList<Pair<Float, Float>>(512)
        val pixels = IntArray(w * h)
        crop.getPixels(pixels, 0, w, 0, 0, w, h)
        fun gray(i: Int): Int {
            val c = pixels[i]
            return (Color.red(c) + Color.green(c) + Color.blue(c)) / 3
        }
        // Starting at stride and ending before h - stride keeps the neighbors i±1 and i±w, used by
        // the gradient, inside the pixel array.
        for (y in stride until h - stride step stride) {
            val row = y * w
            for (x in stride until w - stride step stride) {
                val i = row + x
                val c = pixels[i]
                val r = Color.red(c); val g = Color.green(c); val b = Color.blue(c)
                // descarta pixels verdes e quase brancos
                val isBackground = (g > r + 30 && g > b + 20) || (r > 235 && g > 235 && b > 235)
                if (isBackground) continue
                val gx = gray(i + 1) - gray(i - 1)
                val gy = gray(i + w) - gray(i - w)
                val edge = hypot(gx.toDouble(), gy.toDouble())
                // Keeps only moderate central-difference gradients, between 24 and 90 in gray
                // levels.
                if (edge < 24 || edge > 90) continue
                pts.add((x.toFloat() / w) to (y.toFloat() / h))
            }
        }
        // Sub amostragem uniforme pra reduzir custo
        val maxN = 220
        // The integer step means the result can exceed maxN. For example, 500 points give step 2
        // and 250 samples.
        val sub = if (pts.size <= maxN) pts else {
            val step = pts.size / maxN
            pts.filterIndexed { idx, _ -> idx % step == 0 }
        }
        return PrintDigital(printIndex, sub, tips, streetNames)
    }

    fun alignToCity(
        digital: PrintDigital,
        roads: List<OsmStreetSnapper.RoadPoint>,
        zone: OperationZone,
        seedCenter: Pair<Double, Double>? = null,
    ): AlignedPrint {
        // The urban core bounds both the road index and the clamping of centers. The roads fall
        // back to the full list when none lie in the core.
        val core = zone.urbanCoreOrSelf()
        val coreRoads = roads.filter { zone.containsUrbanCore(it.latitude, it.longitude) }
        val candidateRoads = coreRoads.ifEmpty { roads }
        val index = RoadIndex(candidateRoads, core)

        val centerCandidates = mutableListOf<Pair<Double, Double>>()
        if (seedCenter != null && zone.containsUrbanCore(seedCenter.first, seedCenter.second)) {
            centerCandidates.add(seedCenter)
        }
        centerCandidates.add(zone.depot.latitude to zone.depot.longitude)
        // até 4 âncoras da zona dentro do núcleo urbano
        zone.anchors
            .filter { zone.containsUrbanCore(it.latitude, it.longitude) }
            .take(4)
            .forEach { centerCandidates.add(it.latitude to it.longitude) }
        // The depot is always a seed, and distinct drops a seed that repeats it or an anchor.
        val seeds = centerCandidates.distinct()

        // Rotação: só pequenos ângulos, de -18° a 18°
        val rotations = (-18..18 step 3).map { it.toDouble() }
        // Escala do mapa digital -> graus (nx/ny em [0,1])
        val scales = listOf(0.0055, 0.0065, 0.0075, 0.0085, 0.0095)
        // Variação fina do centro em torno da semente
        val centerJitter = listOf(0.0, -0.002, 0.002)

        var bestT: SimilarityTransform? = null
        var bestScore = Double.NEGATIVE_INFINITY

        for (seed in seeds) {
            val sLat = seed.first
            val sLon = seed.second
            for (dCLat in centerJitter) for (dCLon in centerJitter) {
                val cLat = (sLat + dCLat).coerceIn(core.minLat, core.maxLat)
                val cLon = (sLon + dCLon).coerceIn(core.minLon, core.maxLon)
                for (rot in rotations) for (scale in scales) {
                    val t = SimilarityTransform(rot, scale, cLat, cLon)
                    val score = scoreTransform(digital.digitalSamples, t, index, zone)
                    if (score > bestScore) {
                        bestScore = score
                        bestT = t
                    }
                }
            }
        }

        // bestT stays null only when every score was negative infinity, as with no samples, since
        // nothing beats the starting value.
        val t = bestT ?: SimilarityTransform(0.0, 0.0075, zone.depot.latitude, zone.depot.longitude)

        val projected = LinkedHashMap<String, Pair<Double, Double>>()
        val extremity = LinkedHashMap<String, Float>()
        for ((tip, nxny) in digital.tips) {
            val (vLat, vLon) = t.project(nxny.first, nxny.second)
            // Clamping before the snap keeps the snap search inside the zone.
            val (cLat, cLon) = zone.clamp(vLat, vLon)
            // Snap suave à rua próxima (raio de 0,00045°)
            val snap = OsmStreetSnapper.softSnap(cLat, cLon, candidateRoads, 0.00045)
            projected[tip] = snap
            // Extremidade = distância da ponta ao centro da arte
            extremity[tip] = hypot(nxny.first - 0.5, nxny.second - 0.5).toFloat()
        }
        // The score is passed through unchanged and may be negative infinity for an empty sample
        // list.
        return AlignedPrint(digital.printIndex, t, bestScore, projected, extremity)
    }

    private fun scoreTransform(
        samples: List<Pair<Float, Float>>,
        t: SimilarityTransform,
        index: RoadIndex,
        zone: OperationZone,
    ): Double {
        // Empty samples make this candidate lose to any scored candidate.
        if (samples.isEmpty()) return Double.NEGATIVE_INFINITY
        var nearGood = 0
        var nearScore = 0.0
        var offPenalty = 0
        var isolatedPenalty = 0
        // Caps the work at about 80 samples per candidate. For example, 220 samples give step 2
        // and 110 evaluations.
        val step = max(1, samples.size / 80)
        var i = 0
        while (i < samples.size) {
            val (nx, ny) = samples[i]
            val (lat, lon) = t.project(nx, ny)
            if (!zone.containsUrbanCore(lat, lon)) {
                offPenalty++
            } else {
                val d = index.nearestDist(lat, lon)
                val density = index.density(lat, lon)
                if (d < 0.0003) nearGood++
                if (d < 0.0007) nearScore += (1.0 - d / 0.0007)
                // Fewer than two road points in the 3x3 block marks the projected sample as
                // isolated.
                if (density < 2) isolatedPenalty++
            }
            i += step
        }
        // penaliza levemente rotações maiores
        val rotPenalty = kotlin.math.abs(t.rotationDeg) * 0.02
        // Points that fall outside the core cost more than a close hit earns, so scales and
        // offsets that push the art beyond the core lose.
        return nearGood * 4.0 + nearScore * 1.5 - offPenalty * 5.0 - isolatedPenalty * 2.5 - rotPenalty
    }
}
