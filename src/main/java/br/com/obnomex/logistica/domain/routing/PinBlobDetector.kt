/*
 * Finds light, near-white map pins in a screenshot and turns them into numbered tip points. detect
 * samples a grid of pixels and keeps those with pale fill and a darker or bluish ring around them.
 * It merges nearby hits into blobs, each with a center, a radius and a tip point just below the
 * center. collectNumberTokens reduces OCR text blocks to one position per plausible pin number.
 * pairWithNumbers then matches those numbers to blobs, keeps unmatched numbers at their own
 * position, and labels leftover blobs "a1", "a2" and so on.
 */
package br.com.obnomex.logistica.domain.routing

import android.graphics.Bitmap
import android.graphics.Color
import java.util.ArrayDeque
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Encontra pins na imagem (círculos claros) e os associa a números OCR.
 */
object PinBlobDetector {

    data class Blob(
        val centerX: Float,
        val centerY: Float,
        val tipNormX: Float,
        val tipNormY: Float,
        val radiusPx: Float,
    )

    fun detect(bitmap: Bitmap, maxBlobs: Int = 160): List<Blob> {
        val w = bitmap.width
        val h = bitmap.height
        /**
         * Sampling stride scales with the shorter side: a 1080x2400 image gives 1080/220 = 4, and
         * anything under 440 px falls back to 2. Scanning keeps 2*step away from the edges so the
         * ring probe in looksLikePin, at radius 2*step, lands inside the bitmap.
         */
        val step = max(2, min(w, h) / 220)
        val minR = 6f

        val seeds = ArrayList<Triple<Int, Int, Float>>()
        var y = step * 2
        while (y < h - step * 2) {
            var x = step * 2
            while (x < w - step * 2) {
                val c = bitmap.getPixel(x, y)
                if (isPinFill(c) && looksLikePin(bitmap, x, y, step)) {
                    seeds.add(Triple(x, y, brightness(c)))
                }
                x += step
            }
            y += step
        }

        /**
         * Seeds closer than 5*step (20 px when step is 4) are grouped by breadth-first search, and
         * chaining lets a group span much more than that distance. Each dequeued seed is compared
         * against every seed, so cost grows with the square of the seed count.
         */
        val visited = BooleanArray(seeds.size)
        val blobs = ArrayList<Blob>()
        for (i in seeds.indices) {
            if (visited[i]) continue
            val queue = ArrayDeque<Int>()
            queue.add(i)
            visited[i] = true
            var sumX = 0
            var sumY = 0
            var count = 0
            while (queue.isNotEmpty()) {
                val idx = queue.removeFirst()
                val (sx, sy) = seeds[idx]
                sumX += sx
                sumY += sy
                count++
                for (j in seeds.indices) {
                    if (visited[j]) continue
                    val (ox, oy) = seeds[j]
                    if (hypot((ox - sx).toDouble(), (oy - sy).toDouble()) < step * 5) {
                        visited[j] = true
                        queue.add(j)
                    }
                }
            }
            if (count < 1) continue
            val cx = sumX / count.toFloat()
            val cy = sumY / count.toFloat()
            // Seed count stands in for area: 9 seeds at step 4 give sqrt(9)*4*0.65 = 7.8 px,
            // clamped to 6..52. The tip is set 1.1 radii below the center and normalized to 0..1.
            val radius = (kotlin.math.sqrt(count.toDouble()) * step * 0.65).toFloat()
                .coerceIn(minR, 52f)
            blobs.add(
                Blob(
                    centerX = cx,
                    centerY = cy,
                    tipNormX = (cx / w).coerceIn(0f, 1f),
                    tipNormY = ((cy + radius * 1.1f) / h).coerceIn(0f, 1f),
                    radiusPx = radius,
                ),
            )
            // Groups start from the first unvisited seed in raster order, so the cap keeps the
            // groups whose first seed lies highest in the image.
            if (blobs.size >= maxBlobs) break
        }
        return blobs
    }

    fun pairWithNumbers(
        blobs: List<Blob>,
        numberTokens: List<Pair<String, Pair<Float, Float>>>,
        imageW: Int,
        imageH: Int,
    ): List<PrintPuzzlePipeline.PinTip> {
        val out = ArrayList<PrintPuzzlePipeline.PinTip>()
        val used = HashSet<String>()
        val blobUsed = BooleanArray(blobs.size)

        // Matching is greedy in blob order. Each blob takes the nearest unused token within
        // max(3.5*radius, 28) px, so a 7.8 px blob searches 28 px. An earlier blob can therefore
        // claim a token that a later blob is closer to.
        blobs.forEachIndexed { bi, blob ->
            var best: Pair<String, Double>? = null
            for ((num, center) in numberTokens) {
                if (num in used) continue
                val tx = center.first * imageW
                val ty = center.second * imageH
                val dist = hypot((tx - blob.centerX).toDouble(), (ty - blob.centerY).toDouble())
                val maxNumDist = max(blob.radiusPx * 3.5, 28.0)
                if (dist < maxNumDist && (best == null || dist < best.second)) {
                    best = num to dist
                }
            }
            best?.let { (num, _) ->
                used.add(num)
                blobUsed[bi] = true
                out.add(
                    PrintPuzzlePipeline.PinTip(
                        number = num,
                        normX = blob.tipNormX,
                        normY = blob.tipNormY,
                    ),
                )
            }
        }

        // Numbers that no blob claimed are still kept at their OCR position, nudged down by 0.032
        // of the height toward where a tip would be.
        for ((num, center) in numberTokens) {
            if (num in used) continue
            // tokens muito perto da borda superior com número >= 80 são descartados
            if (center.second < 0.04f) {
                val n = num.toIntOrNull()
                if (n != null && n >= 80) continue
            }
            out.add(
                PrintPuzzlePipeline.PinTip(
                    number = num,
                    normX = center.first,
                    normY = (center.second + 0.032f).coerceIn(0f, 1f),
                ),
            )
            used.add(num)
        }

        // Leftover blobs get "a" labels within a budget. With 70 numeric tips the budget is 95 -
        // 70 = 25; it never exceeds 40 and is 0 once 95 numeric tips exist.
        val reservedFullPackMax = 95
        val usedNumericCount = out.count { it.number.toIntOrNull() != null }
        val remainingFullPackSlots = (reservedFullPackMax - usedNumericCount).coerceAtLeast(0)
            .coerceAtMost(40)
        var extra = 1
        blobs.forEachIndexed { bi, blob ->
            if (bi in blobUsed.indices && blobUsed[bi]) return@forEachIndexed
            if (extra > remainingFullPackSlots) return@forEachIndexed
            out.add(
                PrintPuzzlePipeline.PinTip(
                    number = "a$extra",
                    normX = blob.tipNormX,
                    normY = blob.tipNormY,
                ),
            )
            extra++
        }

        // Keeps only the first tip for each number, since HashSet.add returns false on repeats.
        val seen = HashSet<String>()
        return out.filter { seen.add(it.number) }
    }

    fun collectNumberTokens(
        visionTextBlocks: Sequence<Triple<String, Float, Float>>,
    ): List<Pair<String, Pair<Float, Float>>> {
        val tokens = LinkedHashMap<String, Pair<Float, Float>>()
        // Non-digits are stripped, so "N 12" gives 12, and parsing back to Int drops leading zeros
        // ("07" becomes "7"). Digit runs too long for Int are skipped. Only the first position
        // seen for each number is kept.
        visionTextBlocks.forEach { (text, nx, ny) ->
            val raw = text.trim().replace(Regex("[^\\d]"), "")
            val n = raw.toIntOrNull() ?: return@forEach
            if (!RouteScreenshotOcrParser.isLikelyMapPinNumber(n)) return@forEach
            if (ny !in 0.02f..0.97f) return@forEach
            tokens.putIfAbsent(n.toString(), nx to ny)
        }
        return tokens.entries.map { it.key to it.value }
    }

    /**
     * Accepts only near-white pixels: every channel above 195, with red-green and green-blue
     * differences under 28.
     */
    private fun isPinFill(c: Int): Boolean {
        val r = Color.red(c)
        val g = Color.green(c)
        val b = Color.blue(c)
        return r > 195 && g > 195 && b > 195 && abs(r - g) < 28 && abs(g - b) < 28
    }

    private fun brightness(c: Int): Float =
        (Color.red(c) + Color.green(c) + Color.blue(c)) / 3f

    /** Heurística: amostra 8 pontos num anel de raio 2*step ao redor do centro claro, buscando borda azul ou escura. */
    private fun looksLikePin(bmp: Bitmap, x: Int, y: Int, step: Int): Boolean {
        val ringR = step * 2
        var scored = 0
        var samples = 0
        for (k in 0 until 8) {
            val angle = k * (Math.PI / 4)
            val px = (x + cos(angle) * ringR).roundToInt()
            val py = (y + sin(angle) * ringR).roundToInt()
            if (px < 0 || px >= bmp.width || py < 0 || py >= bmp.height) continue
            samples++
            val c = bmp.getPixel(px, py)
            val r = Color.red(c)
            val g = Color.green(c)
            val b = Color.blue(c)
            if (b > r + 12 && b > 90) scored++
            if (r + g + b < 520) scored++
            if (!isPinFill(c)) scored++
        }
        // One sample with a channel sum under 520 scores 2 on its own, because such a pixel cannot
        // pass isPinFill, which needs a sum above 585. So a single dark neighbor is enough to
        // accept the seed.
        return samples > 0 && scored >= 2
    }

    private fun cos(r: Double): Float = kotlin.math.cos(r).toFloat()

    private fun sin(r: Double): Float = kotlin.math.sin(r).toFloat()
}
