/*
 * Builds the preview images for the import flow: it joins images side by side, then overlays OCR
 * street tokens, numbered pins or a zone header, and writes a stage to PNG. Each overlay method
 * draws on a mutable copy of its input and returns that copy, so the stages can be chained on
 * earlier outputs without changing the source bitmap.
 */
package br.com.obnomex.logistica.domain.routing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import java.io.File
import java.io.FileOutputStream

/** Mosaico lado a lado + desenho por fase (rua digital -> pin -> cidade). */
object ImportMosaicPreview {

    /**
     * Scales each image to height min(maxH, its own height) and keeps its aspect ratio, e.g.
     * 800×1200 with maxH 420 becomes 280×420, while images shorter than maxH keep their size. An
     * empty list yields a plain 320×180 placeholder.
     */
    fun stitchSideBySide(bitmaps: List<Bitmap>, maxH: Int = 420): Bitmap {
        if (bitmaps.isEmpty()) {
            return Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888).also {
                Canvas(it).drawColor(Color.rgb(20, 40, 35))
            }
        }
        val scaled = bitmaps.map { b ->
            val h = maxH.coerceAtMost(b.height)
            // coerceAtLeast(1) stops a very tall, narrow image from rounding to width 0.
            val w = (b.width.toFloat() / b.height.toFloat() * h).toInt().coerceAtLeast(1)
            Bitmap.createScaledBitmap(b, w, h, true)
        }
        // The mosaic is as wide as all scaled images together and as tall as the tallest one;
        // shorter images sit at the top over the background colour.
        val width = scaled.sumOf { it.width }.coerceAtLeast(1)
        val height = scaled.maxOf { it.height }
        val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        canvas.drawColor(Color.rgb(12, 28, 24))
        var x = 0
        val linePaint = Paint().apply {
            color = Color.argb(180, 46, 180, 90)
            strokeWidth = 4f
        }
        scaled.forEachIndexed { index, b ->
            canvas.drawBitmap(b, x.toFloat(), 0f, null)
            // A separator is drawn at the left edge of every image after the first.
            if (index > 0) canvas.drawLine(x.toFloat(), 0f, x.toFloat(), height.toFloat(), linePaint)
            x += b.width
        }
        // Libera só as cópias escaladas, nunca os bitmaps de entrada.
        scaled.forEachIndexed { index, b ->
            if (b !== bitmaps[index] && !b.isRecycled) b.recycle()
        }
        return out
    }

    /** Destaque tokens OCR na faixa (normX relativo à faixa). */
    fun drawStreetDigital(
        base: Bitmap,
        streetTokens: List<OcrToken>,
        stripIndex: Int,
        stripCount: Int,
    ): Bitmap {
        // Canvas needs a mutable bitmap, so the drawing goes onto an ARGB_8888 copy and base stays
        // unchanged.
        val out = base.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(out)
        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(90, 255, 230, 60)
            style = Paint.Style.FILL
        }
        val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(220, 255, 200, 40)
            style = Paint.Style.STROKE
            strokeWidth = 3f
        }
        val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(240, 255, 240, 160)
            textSize = 22f
            typeface = Typeface.DEFAULT_BOLD
        }
        // A token's normX is relative to its own strip, and normY to the full height. For example,
        // width 1200, stripCount 3, stripIndex 1 and normX 0.5 give x = 400 + 0.5·400 = 600. A
        // stripCount of zero or less treats the whole image as one strip.
        val stripW = if (stripCount <= 0) out.width.toFloat() else out.width.toFloat() / stripCount
        val offsetX = stripIndex * stripW
        streetTokens.forEach { tok ->
            val x = offsetX + tok.normX * stripW
            val y = tok.normY * out.height
            // The label box is 28% of the strip width, clamped to 60–160 px, with a fixed height
            // of 28 px. The text is cut to 28 characters and can run past the box.
            val w = (0.28f * stripW).coerceIn(60f, 160f)
            val h = 28f
            val r = RectF(x - w / 2, y - h / 2, x + w / 2, y + h / 2)
            canvas.drawRoundRect(r, 8f, 8f, fill)
            canvas.drawRoundRect(r, 8f, 8f, stroke)
            canvas.drawText(tok.text.take(28), x - w / 2 + 6f, y + 7f, text)
        }
        return out
    }

    fun drawPins(
        base: Bitmap,
        pins: List<Pair<Float, Float>>,
        labels: List<String>,
    ): Bitmap {
        val out = base.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(out)
        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
        val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(21, 101, 192)
            style = Paint.Style.STROKE
            strokeWidth = 3f
        }
        val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textAlign = Paint.Align.CENTER
            textSize = 18f
            typeface = Typeface.DEFAULT_BOLD
        }
        // Pins come in normalized coordinates and are clamped, so off-image pins land on the
        // border. A missing label shows "?", and each label is cut to 3 characters.
        pins.forEachIndexed { i, (nx, ny) ->
            val x = nx.coerceIn(0f, 1f) * out.width
            val y = ny.coerceIn(0f, 1f) * out.height
            canvas.drawCircle(x, y, 16f, fill)
            canvas.drawCircle(x, y, 16f, stroke)
            canvas.drawText((labels.getOrNull(i) ?: "?").take(3), x, y + 6f, text)
        }
        return out
    }

    fun drawCityFit(base: Bitmap, zoneName: String, pinCount: Int, streets: List<String>): Bitmap {
        val out = base.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(out)
        val panel = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(210, 11, 31, 26)
            style = Paint.Style.FILL
        }
        val header = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = 28f
            typeface = Typeface.DEFAULT_BOLD
        }
        val sub = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(184, 201, 192)
            textSize = 20f
        }
        // This is a 72 px header band across the top, and it lists only the first three street
        // names.
        canvas.drawRect(0f, 0f, out.width.toFloat(), 72f, panel)
        canvas.drawText("Encaixe em $zoneName", 16f, 32f, header)
        canvas.drawText(
            "$pinCount pinos · " + streets.take(3).joinToString(" · "),
            16f,
            58f,
            sub,
        )
        return out
    }

    fun savePng(bitmap: Bitmap, dir: File, name: String): String {
        if (!dir.exists()) dir.mkdirs()
        val file = File(dir, name)
        // Missing directories are created first. PNG is lossless, so the quality value has no
        // effect, and the method returns the absolute path of the written file.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 90, it) }
        return file.absolutePath
    }
}
