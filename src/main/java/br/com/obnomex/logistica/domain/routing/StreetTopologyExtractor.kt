/*
 * Turns a map crop into an approximate street graph whose positions are normalised to 0..1.
 * extract scales the crop to a fixed working width and marks pixels whose colour passes
 * looksLikeStreet as street, except inside disks around the given pin tips. It then bridges
 * one-pixel gaps with a dilate/erode round, drops small 8-connected blobs and thins what is left
 * to a one-pixel Zhang–Suen skeleton. Skeleton pixels with one neighbour or with three or more
 * become candidate nodes, and walks along the skeleton link them into edges. Candidates whose
 * walks reach exactly two distinct nodes are dropped, along with every edge that touches them.
 */
package br.com.obnomex.logistica.domain.routing

import android.graphics.Bitmap
import android.graphics.Color
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Extrai um grafo de ruas aproximado a partir do recorte do mapa (topologia via esqueleto).
 *
 * Pipeline: máscara heurística → limpeza morfológica simples → esqueleto Zhang–Suen →
 * nós (fim/junção) → arestas por caminhada.
 */
object StreetTopologyExtractor {

    /**
     * Holds a pixel centre normalised by the working size. Bearings are atan2 angles in 0..360
     * measured with image y pointing down, so they grow clockwise on screen.
     */
    data class Node(
        val id: Int,
        val nx: Float,
        val ny: Float,
        val kind: NodeKind,
        val degree: Int,
        val bearingsDeg: List<Float>
    ) {
        /** Ângulos seguidos ao redor do centro (em graus). */
        fun angleGaps(): List<Float> {
            // Sorts the bearings and takes each gap to the next one, wrapping the last back to the
            // first. For example, 10, 100 and 270 give 90, 170 and 100, which sum to 360. Two
            // equal bearings give a gap of 360 rather than 0.
            if (bearingsDeg.size < 2) return emptyList()
            val s = bearingsDeg.sorted()
            return s.mapIndexed { i, a ->
                val n = s[(i + 1) % s.size]
                var d = n - a
                if (d <= 0f) d += 360f
                d
            }
        }
    }

    enum class NodeKind { JUNCTION, END }

    /**
     * a and b are node ids. lengthNorm is the walked step count divided by the longer working
     * side, and the midpoint is the mean of the walked pixels.
     */
    data class Edge(
        val a: Int,
        val b: Int,
        val lengthNorm: Float,
        val midNx: Float,
        val midNy: Float
    )

    /**
     * widthPx and heightPx describe the scaled working bitmap, not the input crop.
     */
    data class Graph(
        val nodes: List<Node>,
        val edges: List<Edge>,
        val skeletonSamples: List<Pair<Float, Float>>,
        val widthPx: Int,
        val heightPx: Int
    )

    fun extract(
        crop: Bitmap,
        pinTipsNorm: List<Pair<Float, Float>> = emptyList(),
        targetW: Int = 280
    ): Graph {
        /**
         * Height keeps the aspect ratio but is at least 80. A 560x300 crop becomes 280x150, while
         * a 1000x200 crop would give 56 and is raised to 80, which stretches it.
         */
        val scale = targetW.toFloat() / crop.width
        val w = targetW
        val h = max(80, (crop.height * scale).roundToInt())
        val work = Bitmap.createScaledBitmap(crop, w, h, true)

        val n = w * h
        val bin = BooleanArray(n)
        val pinMask = BooleanArray(n)
        /**
         * The pin mask is painted before classification, so masked pixels stay false whatever
         * their colour.
         */
        paintPinMask(pinMask, w, h, pinTipsNorm)

        val px = IntArray(n)
        work.getPixels(px, 0, w, 0, 0, w, h)
        for (i in 0 until n) {
            if (pinMask[i]) continue
            bin[i] = looksLikeStreet(px[i])
        }

        closeBinary(bin, w, h, iterations = 1)
        /**
         * The size floor is 0.4% of the pixels and never below 40. At 280x150 (42000 pixels) that
         * is 168.
         */
        keepLargestComponents(bin, w, h, minSize = max(40, (n * 0.004).toInt()))
        val skel = thinZhangSuen(bin, w, h)

        val samples = ArrayList<Pair<Float, Float>>(256)
        for (y in 0 until h) {
            for (x in 0 until w) {
                if (skel[y * w + x]) {
                    // Samples are pixel centres, collected in row-major order, which thinSamples
                    // relies on to spread its picks.
                    samples.add((x + 0.5f) / w to (y + 0.5f) / h)
                }
            }
        }

        val graph = buildGraphFromSkeleton(skel, w, h)
        /**
         * createScaledBitmap can return the input itself when the size already matches, so only a
         * distinct copy is recycled.
         */
        if (work !== crop && !work.isRecycled) work.recycle()

        return Graph(
            nodes = graph.first,
            edges = graph.second,
            skeletonSamples = thinSamples(samples, maxSamples = 180),
            widthPx = w,
            heightPx = h
        )
    }

    private fun thinSamples(src: List<Pair<Float, Float>>, maxSamples: Int): List<Pair<Float, Float>> {
        if (src.size <= maxSamples) return src
        // Integer step, rounded up. For example, 500 samples / 180 gives step 3, so 167 pass the
        // filter, spread over every row.
        val step = (src.size + maxSamples - 1) / maxSamples
        // take caps the result, since the stride alone can leave one more than maxSamples.
        return src.filterIndexed { i, _ -> i % step == 0 }.take(maxSamples)
    }

    private fun paintPinMask(mask: BooleanArray, w: Int, h: Int, tips: List<Pair<Float, Float>>) {
        // The radius is 1/28 of the shorter side but at least 6 px; at 280x150 that gives 5, which
        // is raised to 6.
        val r = max(6, min(w, h) / 28)
        tips.forEach { (nx, ny) ->
            val cx = (nx * w).roundToInt()
            val cy = (ny * h).roundToInt()
            for (dy in -r..r) for (dx in -r..r) {
                if (dx * dx + dy * dy <= r * r) {
                    val x = cx + dx
                    val y = cy + dy
                    if (x in 0 until w && y in 0 until h) mask[y * w + x] = true
                }
            }
        }
    }

    /**
     * Rejects pixels where green clearly leads, near-white pixels and strongly green mid tones. It
     * then accepts only two mid-tone bands: one where blue is at least about as high as red and
     * green, and a near-grey band whose channel sum lies in 480..640.
     */
    fun looksLikeStreet(c: Int): Boolean {
        val r = Color.red(c)
        val g = Color.green(c)
        val b = Color.blue(c)
        if (g > r + 28 && g > b + 18) return false
        if (r > 232 && g > 232 && b > 232) return false
        if (g > 140 && g > r + 35 && g > b + 25 && r < 160) return false
        val warmStreet = b >= r - 2 && b >= g - 8 && b in 145..235 && r in 130..220 && g in 135..225
        val neutralStreet = abs(r - g) < 18 && abs(g - b) < 22 && r in 155..215 && (r + g + b) in 480..640
        return warmStreet || neutralStreet
    }

    /**
     * Each round is a dilation followed by an erosion, which fills gaps and notches about one
     * pixel wide without fattening the lines.
     */
    private fun closeBinary(bin: BooleanArray, w: Int, h: Int, iterations: Int) {
        repeat(iterations) {
            dilate(bin, w, h)
            erode(bin, w, h)
        }
    }

    /**
     * Reads from bin but writes to a copy, so new pixels cannot spread further within the same
     * pass. The outer border is never changed.
     */
    private fun dilate(bin: BooleanArray, w: Int, h: Int) {
        val out = bin.copyOf()
        for (y in 1 until h - 1) for (x in 1 until w - 1) {
            val i = y * w + x
            if (bin[i]) continue
            var any = false
            loop@ for (dy in -1..1) for (dx in -1..1) {
                if (bin[(y + dy) * w + (x + dx)]) { any = true; break@loop }
            }
            if (any) out[i] = true
        }
        out.copyInto(bin)
    }

    /**
     * Works the same way as dilate. A set pixel is cleared if any 3x3 neighbour is unset, and
     * border pixels are never eroded.
     */
    private fun erode(bin: BooleanArray, w: Int, h: Int) {
        val out = bin.copyOf()
        for (y in 1 until h - 1) for (x in 1 until w - 1) {
            val i = y * w + x
            if (!bin[i]) continue
            var all = true
            loop@ for (dy in -1..1) for (dx in -1..1) {
                if (!bin[(y + dy) * w + (x + dx)]) { all = false; break@loop }
            }
            if (!all) out[i] = false
        }
        out.copyInto(bin)
    }

    /**
     * Runs a breadth-first flood over 8-connected set pixels. Each component smaller than minSize
     * is cleared, and bin is overwritten with the kept pixels only.
     */
    private fun keepLargestComponents(bin: BooleanArray, w: Int, h: Int, minSize: Int) {
        val keep = BooleanArray(bin.size)
        val visited = BooleanArray(bin.size)
        val dq = ArrayDeque<Int>()
        for (start in bin.indices) {
            if (!bin[start] || visited[start]) continue
            dq.clear()
            dq.add(start)
            visited[start] = true
            val comp = ArrayList<Int>(64)
            while (dq.isNotEmpty()) {
                val i = dq.removeFirst()
                comp.add(i)
                val x = i % w
                val y = i / w
                for (dy in -1..1) for (dx in -1..1) {
                    if (dx == 0 && dy == 0) continue
                    val nx = x + dx
                    val ny = y + dy
                    if (nx !in 0 until w || ny !in 0 until h) continue
                    val ni = ny * w + nx
                    if (!bin[ni] || visited[ni]) continue
                    visited[ni] = true
                    dq.add(ni)
                }
            }
            if (comp.size >= minSize) comp.forEach { keep[it] = true }
        }
        keep.copyInto(bin)
    }

    private fun thinZhangSuen(src: BooleanArray, w: Int, h: Int): BooleanArray {
        val img = src.copyOf()
        var changed: Boolean
        do {
            changed = thinPass(img, w, h, pass = 0)
            // thinPass is written first so pass 1 runs every round; with changed on the left,
            // short-circuiting would skip it whenever pass 0 changed something.
            changed = thinPass(img, w, h, pass = 1) || changed
        } while (changed)
        return img
    }

    /**
     * p2..p9 are the eight neighbours clockwise from north. Deletions are gathered first and
     * applied afterwards, so every decision in a pass sees the image as it was when the pass
     * began.
     */
    private fun thinPass(img: BooleanArray, w: Int, h: Int, pass: Int): Boolean {
        val toDelete = ArrayList<Int>()
        for (y in 1 until h - 1) {
            for (x in 1 until w - 1) {
                val i = y * w + x
                if (!img[i]) continue
                val p2 = if (img[(y - 1) * w + x]) 1 else 0
                val p3 = if (img[(y - 1) * w + x + 1]) 1 else 0
                val p4 = if (img[y * w + x + 1]) 1 else 0
                val p5 = if (img[(y + 1) * w + x + 1]) 1 else 0
                val p6 = if (img[(y + 1) * w + x]) 1 else 0
                val p7 = if (img[(y + 1) * w + x - 1]) 1 else 0
                val p8 = if (img[y * w + x - 1]) 1 else 0
                val p9 = if (img[(y - 1) * w + x - 1]) 1 else 0
                val b = p2 + p3 + p4 + p5 + p6 + p7 + p8 + p9
                // Fewer than 2 set neighbours keeps line ends, and 7 or more keeps pixels that are
                // buried inside the shape.
                if (b < 2 || b >= 7) continue
                val a = transitions(p2, p3, p4, p5, p6, p7, p8, p9)
                // Exactly one 0→1 change around the ring means the set neighbours form a single
                // run, so removing the centre does not split them.
                if (a != 1) continue
                // Pass 0 needs one of north, east or south empty and one of east, south or west
                // empty; pass 1 uses the mirrored pairs.
                val cond = if (pass == 0) {
                    (p2 * p4 * p6 == 0) && (p4 * p6 * p8 == 0)
                } else {
                    (p4 * p2 * p8 == 0) && (p2 * p6 * p8 == 0)
                }
                if (cond) toDelete.add(i)
            }
        }
        toDelete.forEach { img[it] = false }
        return toDelete.isNotEmpty()
    }

    private fun transitions(
        p2: Int, p3: Int, p4: Int, p5: Int, p6: Int, p7: Int, p8: Int, p9: Int
    ): Int {
        // p2 is repeated at the end to close the ring. For example, 1,1,0,0,0,0,0,0 has a single
        // 0→1 change, at the wrap back to p2.
        val seq = intArrayOf(p2, p3, p4, p5, p6, p7, p8, p9, p2)
        var t = 0
        for (i in 0 until 8) {
            if (seq[i] == 0 && seq[i + 1] == 1) t++
        }
        return t
    }

    private fun neighbors(w: Int, h: Int, skel: BooleanArray, x: Int, y: Int): List<Pair<Int, Int>> {
        val out = ArrayList<Pair<Int, Int>>(8)
        for (dy in -1..1) for (dx in -1..1) {
            if (dx == 0 && dy == 0) continue
            val nx = x + dx
            val ny = y + dy
            if (nx !in 0 until w || ny !in 0 until h) continue
            if (skel[ny * w + nx]) out.add(nx to ny)
        }
        return out
    }

    /**
     * Node ids follow the row-major scan order, because LinkedHashMap keeps insertion order.
     */
    private fun buildGraphFromSkeleton(skel: BooleanArray, w: Int, h: Int): Pair<List<Node>, List<Edge>> {
        val nodeOf = LinkedHashMap<Long, Int>()
        var nextId = 0
        for (y in 0 until h) for (x in 0 until w) {
            if (!skel[y * w + x]) continue
            val deg = neighbors(w, h, skel, x, y).size
            if (deg == 1 || deg >= 3) {
                nodeOf[pack(x, y)] = nextId++
            }
        }
        // A skeleton made only of closed loops has no end or branch pixels, so it yields an empty
        // graph.
        if (nodeOf.isEmpty()) return emptyList<Node>() to emptyList()

        // Vizinho -> comprimento normalizado do trecho percorrido
        val adj = HashMap<Int, ArrayList<Pair<Int, Float>>>()
        val edgeMid = HashMap<Long, Pair<Float, Float>>()

        for ((key, id) in nodeOf) {
            val x = (key shr 32).toInt()
            val y = (key and 0xffffffffL).toInt()
            for (first in neighbors(w, h, skel, x, y)) {
                var px = x
                var py = y
                var cx = first.first
                var cy = first.second
                var len = 0f
                var sx = 0f
                var sy = 0f
                var steps = 0
                // The step cap of w+h stops a walk that circles a loop without ever reaching a
                // candidate.
                while (steps < w + h) {
                    len += 1f
                    sx += cx
                    sy += cy
                    steps++
                    val ck = pack(cx, cy)
                    // A walk stops at the first candidate other than its start. The start pixel is
                    // excluded because the walk can curve back to it.
                    if (ck in nodeOf && (cx != x || cy != y)) {
                        val otherId = nodeOf.getValue(ck)
                        if (id != otherId) {
                            // Length is the pixel step count divided by the longer side. Each edge
                            // is found from both ends, so adj holds each pair twice (or more);
                            // the nodes' distinctBy on neighbours and the edges' seen set collapse
                            // the duplicates.
                            adj.getOrPut(id) { ArrayList() }.add(otherId to len / max(w, h))
                            adj.getOrPut(otherId) { ArrayList() }.add(id to len / max(w, h))
                            val ek = edgeKey(id, otherId)
                            // The midpoint averages the walked pixels, including the end pixel but
                            // not the start. A later walk for the same pair overwrites it.
                            edgeMid[ek] = (sx / steps) / w to (sy / steps) / h
                        }
                        break
                    }
                    // Only the pixel just left is excluded, so a walk can still re-enter pixels it
                    // visited earlier.
                    val nbs = neighbors(w, h, skel, cx, cy).filter { it.first != px || it.second != py }
                    if (nbs.isEmpty()) break
                    // Segue o vizinho mais alinhado com a direção atual
                    val dx = cx - px
                    val dy = cy - py
                    var best = nbs[0]
                    var bestDot = (best.first - cx) * dx + (best.second - cy) * dy
                    for (i in 1 until nbs.size) {
                        val nb = nbs[i]
                        val d = (nb.first - cx) * dx + (nb.second - cy) * dy
                        if (d > bestDot) {
                            bestDot = d
                            best = nb
                        }
                    }
                    px = cx
                    py = cy
                    cx = best.first
                    cy = best.second
                }
            }
        }

        // Inverse of nodeOf, so a neighbour id can be turned back into pixel coordinates.
        val packById = LinkedHashMap<Int, Long>()
        nodeOf.forEach { (k, id) -> packById[id] = k }

        val nodes = ArrayList<Node>()
        for ((id, key) in packById) {
            val x = (key shr 32).toInt()
            val y = (key and 0xffffffffL).toInt()
            val neigh = adj[id] ?: emptyList()
            // The same neighbour may be listed several times because the walks run from both ends,
            // so neighbours are deduplicated by id.
            val uniqueNb = neigh.distinctBy { it.first }
            val angles = uniqueNb.map { (oid, _) ->
                val ok = packById.getValue(oid)
                val ox = (ok shr 32).toInt()
                val oy = (ok and 0xffffffffL).toInt()
                var a = Math.toDegrees(atan2((oy - y).toDouble(), (ox - x).toDouble())).toFloat()
                if (a < 0f) a += 360f
                a
            }.sorted()
            // Degree is the number of distinct linked nodes, except that a one-neighbour pixel
            // with no successful walk counts as 1. A branch pixel whose walks reached only two
            // nodes counts as 2.
            val deg = max(uniqueNb.size, neighbors(w, h, skel, x, y).size.takeIf { it == 1 } ?: uniqueNb.size)
            val kind = when {
                deg <= 1 -> NodeKind.END
                deg == 2 -> NodeKind.JUNCTION
                else -> NodeKind.JUNCTION
            }
            // Degree-2 candidates are skipped here, and the filter below also drops their edges.
            if (kind == NodeKind.JUNCTION && deg == 2) continue
            nodes.add(
                Node(
                    id = id,
                    nx = (x + 0.5f) / w,
                    ny = (y + 0.5f) / h,
                    kind = kind,
                    degree = max(deg, 1),
                    bearingsDeg = angles
                )
            )
        }

        val nodeIds = nodes.map { it.id }.toHashSet()
        val edges = ArrayList<Edge>()
        val seen = HashSet<Long>()
        // Iteration follows HashMap order, so which end becomes a is not fixed. The first listed
        // length for a pair is kept.
        for ((from, ns) in adj) {
            if (from !in nodeIds) continue
            for ((to, length) in ns) {
                if (to !in nodeIds) continue
                val ek = edgeKey(from, to)
                if (!seen.add(ek)) continue
                // Falls back to the crop centre if no midpoint was stored for the pair.
                val mid = edgeMid[ek] ?: (0.5f to 0.5f)
                edges.add(
                    Edge(
                        a = from,
                        b = to,
                        lengthNorm = length,
                        midNx = mid.first,
                        midNy = mid.second
                    )
                )
            }
        }
        return nodes to edges
    }

    /**
     * Stores the smaller id in the high half, so (3,7) and (7,3) give the same key.
     */
    private fun edgeKey(a: Int, b: Int): Long {
        val lo = min(a, b)
        val hi = max(a, b)
        return (lo.toLong() shl 32) or hi.toLong()
    }

    /**
     * x goes in the high 32 bits and y in the low 32 bits. y is masked so that a negative value
     * cannot overwrite x.
     */
    private fun pack(x: Int, y: Int): Long =
        (x.toLong() shl 32) or (y.toLong() and 0xffffffffL)
}
