/*
 * Turns map screenshots into one mosaic and draws markers on it. cropMapOnly trims fixed
 * proportional margins from each image. stitchPuzzle scales every crop to a 260-pixel height and
 * builds gradient edge maps. It places each tile next to the previous one by searching rotations
 * and offsets for the best edge overlap, then draws all tiles on a white canvas capped at
 * maxCanvas. mapCropNormToMosaicNorm reads the returned placements, scale and origin, so it needs
 * the same cropped list, in the same order, that went into stitchPuzzle. pinTipFromNumberBox
 * produces normalized tips for drawPinTips, and both drawing methods paint on copies of their
 * input.
 */
package br.com.obnomex.logistica.domain.routing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Pipeline para mapa digital:
 * 1) recorte fixo (mapa limpo),
 * 2) quebra-cabeça com overlap + casamento de bordas com rotação,
 * 3) marcação de ruas e pinos sobre o mosaico.
 */
object PrintPuzzlePipeline {

    /**
     * Only the first three characters of number are drawn, and drawPinTips clamps both fractions
     * to 0..1.
     */
    data class PinTip(
        val number: String,
        /** Ponta inferior do pino em fração da imagem. */
        val normX: Float,
        val normY: Float
    )

    /**
     * index points into the cropped list; x and y are the rotated tile's top-left in working
     * coordinates (tiles scaled to 260 px high, tile 0 at 0,0), and workW/workH are the rotated
     * bitmap's size.
     */
    data class TilePlacement(
        val index: Int,
        val rotationDeg: Float,
        val x: Float,
        val y: Float,
        val workW: Int,
        val workH: Int
    )

    /**
     * A working-space point maps to mosaic pixels as (point - origin) * mosaicScale;
     * originX/originY are the bounding-box minimum minus the 10 px pad.
     */
    data class PuzzleResult(
        val mosaic: Bitmap,
        val placements: List<TilePlacement>,
        val mosaicScale: Float,
        val originX: Float,
        val originY: Float
    )

    /**
     * Corte fixo: somente a área do mapa, descartando faixas em proporções fixas nas bordas.
     */
    fun cropMapOnly(src: Bitmap): Bitmap {
        val w = src.width
        val h = src.height
        /**
         * Example: for a 1000x2000 source, top = 180 (capped at h/5 = 400), bottom = 1680 (kept
         * within 1000..2000), left = 15 and right = 985, giving a 970x1500 crop.
         */
        val top = (h * 0.090f).roundToInt().coerceIn(0, h / 5)
        val bottom = (h * 0.840f).roundToInt().coerceIn(h / 2, h)
        val left = (w * 0.015f).roundToInt()
        val right = (w * 0.985f).roundToInt()
        return Bitmap.createBitmap(
            src,
            left,
            top,
            (right - left).coerceAtLeast(8),
            (bottom - top).coerceAtLeast(8)
        )
    }

    /**
     * Monta mosaico respeitando bordas reais dos quadrantes.
     * - overlap nativo com casamento por rotação
     * - fundo branco
     */
    fun stitchPuzzle(
        cropped: List<Bitmap>,
        maxCanvas: Int = 1400
    ): PuzzleResult {
        // With no input, the result is a 320x240 white bitmap with no placements, so
        // mapCropNormToMosaicNorm returns null for every index.
        if (cropped.isEmpty()) {
            val empty = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)
            Canvas(empty).drawColor(Color.WHITE)
            return PuzzleResult(empty, emptyList(), 1f, 0f, 0f)
        }

        // This height must match targetH in mapCropNormToMosaicNorm, which recomputes tile
        // geometry from it.
        val targetH = 260
        val scaled = cropped.map { scaleToHeight(it, targetH) }
        val edges = scaled.map { streetEdgeMap(it) }

        val placements = ArrayList<TilePlacement>(scaled.size)
        // The first tile is fixed unrotated at the origin; each later tile is scored only against
        // the tile placed just before it.
        placements += TilePlacement(0, 0f, 0f, 0f, scaled[0].width, scaled[0].height)

        for (i in 1 until scaled.size) {
            val prev = placements.last()
            // The previous tile is re-rotated by its chosen angle so matching happens in the frame
            // it was placed in.
            val prevEdge = rotateBitmap(edges[prev.index], prev.rotationDeg)
            val prevBmp = rotateBitmap(scaled[prev.index], prev.rotationDeg)

            var bestScore = Double.NEGATIVE_INFINITY
            var bestRot = 0f
            var bestX = 0f
            var bestY = 0f
            var bestW = scaled[i].width
            var bestH = scaled[i].height

            // Tries nine angles: -12, -9, … , 12 degrees.
            for (rotInt in -12..12 step 3) {
                val rot = rotInt.toFloat()
                val curEdge = rotateBitmap(edges[i], rot)
                val curBmp = rotateBitmap(scaled[i], rot)
                // Example: a previous tile 400 wide and 260 high gives ox from 120 to 368 and oy
                // from -104 to 104, both in steps of 14, so the new tile always starts at least
                // 30% to the right.
                val minOv = (prevBmp.width * 0.30f).roundToInt()
                val maxOv = (prevBmp.width * 0.92f).roundToInt()
                val minOy = (-prevBmp.height * 0.40f).roundToInt()
                val maxOy = (prevBmp.height * 0.40f).roundToInt()

                for (oy in minOy..maxOy step 14) {
                    for (ox in minOv..maxOv step 14) {
                        val score = edgeOverlapScore(prevEdge, curEdge, ox, oy)
                        // The strict comparison keeps the first candidate on ties; if every
                        // candidate scores negative infinity, the tile keeps rotation 0 at working
                        // point (0,0).
                        if (score > bestScore) {
                            bestScore = score
                            bestRot = rot
                            bestX = prev.x + ox
                            bestY = prev.y + oy
                            bestW = curBmp.width
                            bestH = curBmp.height
                        }
                    }
                }

                // rotateBitmap returns the source itself for 0°, so the identity check stops the
                // shared edge map or tile from being recycled mid-loop.
                if (curEdge !== edges[i] && !curEdge.isRecycled) curEdge.recycle()
                if (curBmp !== scaled[i] && !curBmp.isRecycled) curBmp.recycle()
            }

            if (prevEdge !== edges[prev.index] && !prevEdge.isRecycled) prevEdge.recycle()
            if (prevBmp !== scaled[prev.index] && !prevBmp.isRecycled) prevBmp.recycle()

            placements += TilePlacement(i, bestRot, bestX, bestY, bestW, bestH)
        }

        // Bounding box of all rotated tiles in working coordinates.
        val minX = placements.minOf { it.x }
        val minY = placements.minOf { it.y }
        val maxX = placements.maxOf { it.x + it.workW }
        val maxY = placements.maxOf { it.y + it.workH }
        val pad = 10f

        val srcW = (maxX - minX + pad * 2f).roundToInt().coerceAtLeast(64)
        val srcH = (maxY - minY + pad * 2f).roundToInt().coerceAtLeast(64)
        // Example: 2000x600 with maxCanvas 1400 gives scale 0.7 and a 1400x420 mosaic.
        val canvasScale = if (max(srcW, srcH) > maxCanvas) maxCanvas.toFloat() / max(srcW, srcH) else 1f
        val outW = (srcW * canvasScale).roundToInt().coerceAtLeast(64)
        val outH = (srcH * canvasScale).roundToInt().coerceAtLeast(64)

        val out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        canvas.drawColor(Color.WHITE)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        placements.forEach { pl ->
            val bmp = rotateBitmap(scaled[pl.index], pl.rotationDeg)
            val wOut = (bmp.width * canvasScale).roundToInt().coerceAtLeast(1)
            val hOut = (bmp.height * canvasScale).roundToInt().coerceAtLeast(1)
            val drawBmp = if (canvasScale == 1f) bmp else Bitmap.createScaledBitmap(bmp, wOut, hOut, true)
            canvas.drawBitmap(
                drawBmp,
                (pl.x - minX + pad) * canvasScale,
                (pl.y - minY + pad) * canvasScale,
                paint
            )
            if (drawBmp !== bmp && !drawBmp.isRecycled) drawBmp.recycle()
            if (bmp !== scaled[pl.index] && !bmp.isRecycled) bmp.recycle()
        }

        // Recycles only tiles that scaleToHeight created; caller bitmaps already 260 high come
        // back unchanged and stay usable.
        scaled.forEachIndexed { idx, b ->
            if (b !== cropped.getOrNull(idx) && !b.isRecycled) b.recycle()
        }
        // Edge maps are always new bitmaps, so all of them can be freed.
        edges.forEach { e -> if (!e.isRecycled) e.recycle() }

        return PuzzleResult(
            mosaic = out,
            placements = placements,
            mosaicScale = canvasScale,
            originX = minX - pad,
            originY = minY - pad
        )
    }

    /**
     * Rotates a crop-normalized point about the unrotated scaled tile's centre, then adds the
     * placement offset, subtracts the origin, applies the mosaic scale and normalizes. It returns
     * null when the tile has no placement or no cropped bitmap.
     */
    fun mapCropNormToMosaicNorm(
        tileIndex: Int,
        normX: Float,
        normY: Float,
        puzzle: PuzzleResult,
        cropped: List<Bitmap>
    ): Pair<Float, Float>? {
        val pl = puzzle.placements.firstOrNull { it.index == tileIndex } ?: return null
        val src = cropped.getOrNull(tileIndex) ?: return null
        val targetH = 260f
        val scale = targetH / src.height
        val scaledW = src.width * scale

        val cx = scaledW / 2f
        val cy = targetH / 2f
        val px = normX * scaledW - cx
        val py = normY * targetH - cy
        // Same rotation sense as Matrix.postRotate in y-down image coordinates.
        val rad = Math.toRadians(pl.rotationDeg.toDouble())
        val cos = cos(rad).toFloat()
        val sin = sin(rad).toFloat()
        val rx = cx + px * cos - py * sin
        val ry = cy + px * sin + py * cos

        // Example: tile 0 from a 520x520 crop at its centre gives rx = ry = 130; with origin -10
        // and scale 1, xAbs = 140, divided by the mosaic width.
        val xAbs = pl.x - puzzle.originX + rx
        val yAbs = pl.y - puzzle.originY + ry
        val xOut = xAbs * puzzle.mosaicScale
        val yOut = yAbs * puzzle.mosaicScale
        val nx = (xOut / puzzle.mosaic.width).coerceIn(0f, 1f)
        val ny = (yOut / puzzle.mosaic.height).coerceIn(0f, 1f)
        return nx to ny
    }

    /**
     * Marca em vermelho os pixels detectados como ruas digitais; retorna a cópia marcada e a contagem.
     */
    fun drawStreetDigitalRed(base: Bitmap): Pair<Bitmap, Int> {
        val w = base.width
        val h = base.height
        val out = base.copy(Bitmap.Config.ARGB_8888, true)
        val pixels = IntArray(w * h)
        base.getPixels(pixels, 0, w, 0, 0, w, h)
        val mask = BooleanArray(w * h)
        var count = 0

        fun gray(idx: Int): Int {
            val c = pixels[idx]
            return (Color.red(c) + Color.green(c) + Color.blue(c)) / 3
        }

        // A 2-pixel border is skipped so the i±1 and i±w neighbours stay in range.
        for (y in 2 until h - 2) {
            for (x in 2 until w - 2) {
                val i = y * w + x
                val c = pixels[i]
                val r = Color.red(c)
                val g = Color.green(c)
                val b = Color.blue(c)
                // A pixel is rejected only when green exceeds red by more than 30 and blue by more
                // than 20.
                val looksRedStreet = g <= r + 30 || g <= b + 20
                val looksGrayButton = r > 235 && g > 235 && b > 235
                if (!looksRedStreet || looksGrayButton) continue

                // Central differences on averaged gray; example gx = 30 and gy = 40 give 50, which
                // falls in the kept band.
                val gx = gray(i + 1) - gray(i - 1)
                val gy = gray(i + w) - gray(i - w)
                val grad = hypot(gx.toDouble(), gy.toDouble())
                // Mantém apenas gradientes moderados.
                if (grad in 22.0..95.0) {
                    mask[i] = true
                    count++
                }
            }
        }

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(230, 210, 20, 20)
            style = Paint.Style.FILL
        }
        val canvas = Canvas(out)
        for (i in mask.indices) {
            if (mask[i]) {
                val x = i % w
                val y = i / w
                if (x in 2 until w - 2 && y in 2 until h - 2) {
                    // Each masked pixel gets a radius-1 dot, so marks look thicker than the mask;
                    // count is the number of masked pixels.
                    canvas.drawCircle(x.toFloat(), y.toFloat(), 1f, paint)
                }
            }
        }
        return out to count
    }

    /**
     * Draws each tip as a black disc of radius 8 with a white outline, with its label centred 12
     * px above. Sizes are fixed in pixels regardless of image size.
     */
    fun drawPinTips(base: Bitmap, tips: List<PinTip>): Bitmap {
        val out = base.copy(Bitmap.Config.ARGB_8888, true)
        val c = Canvas(out)
        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            style = Paint.Style.FILL
        }
        val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = 2.5f
        }
        val txt = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(40, 40, 40)
            textAlign = Paint.Align.CENTER
            textSize = 16f
            isFakeBoldText = true
        }
        tips.forEach { tip ->
            val x = tip.normX.coerceIn(0f, 1f) * out.width
            val y = tip.normY.coerceIn(0f, 1f) * out.height
            c.drawCircle(x, y, 8f, fill)
            c.drawCircle(x, y, 8f, stroke)
            c.drawText(tip.number.take(3), x, y - 12f, txt)
        }
        return out
    }

    /** Converte caixa do OCR do número -> ponta inferior do pino (abaixo do centro da caixa). */
    fun pinTipFromNumberBox(
        boxCenterX: Float,
        boxCenterY: Float,
        boxHeight: Float,
        imageW: Int,
        imageH: Int
    ): Pair<Float, Float> {
        val xTip = (boxCenterX / imageW).coerceIn(0f, 1f)
        // Example: centre (100, 200) with box height 40 on a 400x800 image gives (0.25, 0.295).
        val yTip = ((boxCenterY + boxHeight * 0.9f) / imageH).coerceIn(0f, 1f)
        return xTip to yTip
    }

    /**
     * Returns the same instance when no scaling is needed; stitchPuzzle's recycling relies on that
     * identity. Example: 800x400 scaled to 260 high becomes 520x260.
     */
    private fun scaleToHeight(src: Bitmap, h: Int): Bitmap {
        if (src.height == h) return src
        val w = (src.width.toFloat() / src.height * h).roundToInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(src, w, h, true)
    }

    /**
     * Angles under 0.01° return the source instance itself; otherwise it rotates about the centre
     * with filtering.
     */
    private fun rotateBitmap(src: Bitmap, deg: Float): Bitmap {
        if (abs(deg) < 0.01f) return src
        val m = Matrix().apply { postRotate(deg, src.width / 2f, src.height / 2f) }
        return Bitmap.createBitmap(src, 0, 0, src.width, src.height, m, true)
    }

    /**
     * Builds a gray gradient magnitude clipped to 255, zeroes values of 26 or less, and stores it
     * in all three channels so callers can read red alone. Border pixels stay 0.
     */
    private fun streetEdgeMap(src: Bitmap): Bitmap {
        val w = src.width
        val h = src.height
        val pixels = IntArray(w * h)
        src.getPixels(pixels, 0, w, 0, 0, w, h)
        val out = IntArray(w * h)

        fun gray(idx: Int): Int {
            val c = pixels[idx]
            return (Color.red(c) + Color.green(c) + Color.blue(c)) / 3
        }

        for (y in 1 until h - 1) {
            for (x in 1 until w - 1) {
                val i = y * w + x
                val gx = gray(i + 1) - gray(i - 1)
                val gy = gray(i + w) - gray(i - w)
                val mag = hypot(gx.toDouble(), gy.toDouble()).roundToInt().coerceAtMost(255)
                val v = if (mag > 26) mag else 0 // descarta bordas fracas
                out[i] = Color.rgb(v, v, v)
            }
        }
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bmp.setPixels(out, 0, w, 0, 0, w, h)
        return bmp
    }

    /**
     * Places b at (ox, oy) in a's coordinates and samples every second pixel of the overlap. Each
     * sample adds 1 when both edges exceed 40 and subtracts 0.12 when only one does; dividing by
     * the sample count makes scores comparable across overlap sizes. Example: 100 samples with 30
     * matches and 20 single edges give 0.276.
     */
    private fun edgeOverlapScore(a: Bitmap, b: Bitmap, ox: Int, oy: Int): Double {
        var score = 0.0
        var n = 0
        val step = 2
        val x0 = max(0, ox)
        val y0 = max(0, oy)
        val x1 = min(a.width, b.width + ox)
        val y1 = min(a.height, b.height + oy)
        // Overlaps narrower or shorter than 16 px are ruled out.
        if (x1 - x0 < 16 || y1 - y0 < 16) return Double.NEGATIVE_INFINITY

        for (y in y0 until y1 step step) {
            for (x in x0 until x1 step step) {
                val va = Color.red(a.getPixel(x, y))
                val vb = Color.red(b.getPixel(x - ox, y - oy))
                if (va > 40 && vb > 40) score += 1.0
                else if (va > 40 || vb > 40) score -= 0.12
                n++
            }
        }
        return if (n == 0) Double.NEGATIVE_INFINITY else score / n
    }
}
