/*
 * Draws stops with known coordinates onto a new bitmap: a faint tint, a reference grid, then one
 * ringed circle and label per stop. Each stop is placed by a linear projection of longitude and
 * latitude onto the zone's bounding box.
 */
package br.com.obnomex.logistica.domain.routing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface

/**
 * Compositor opcional de marcadores a partir de paradas com coordenadas conhecidas.
 */
object PrintMosaicOverlay {

    fun build(
        zone: OperationZone,
        stops: List<StopPoint>,
        widthPx: Int = 1024,
        heightPx: Int = 1024,
    ): Bitmap {
        val bmp = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(Color.argb(48, 255, 255, 220))

        val grid = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(40, 80, 80, 80)
            strokeWidth = 2f
            style = Paint.Style.STROKE
        }
        // Seven lines each way split the image into eight equal bands.
        for (i in 1 until 8) {
            val x = widthPx * i / 8f
            val y = heightPx * i / 8f
            canvas.drawLine(x, 0f, x, heightPx.toFloat(), grid)
            canvas.drawLine(0f, y, widthPx.toFloat(), y, grid)
        }

        val pinFill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(200, 255, 255, 255)
            style = Paint.Style.FILL
        }
        val pinRing = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(220, 30, 100, 200)
            style = Paint.Style.STROKE
            strokeWidth = 4f
        }
        val pinCenter = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(220, 46, 180, 90)
            style = Paint.Style.FILL
        }
        val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(230, 20, 20, 20)
            textAlign = Paint.Align.CENTER
            textSize = 28f
            typeface = Typeface.DEFAULT_BOLD
        }

        // Spans are floored at 1e-6 so a zone whose min equals its max does not divide by zero.
        val spanLat = (zone.maxLat - zone.minLat).coerceAtLeast(1e-6)
        val spanLon = (zone.maxLon - zone.minLon).coerceAtLeast(1e-6)
        val pinR = 22f

        // Longitude maps left to right and latitude is inverted so north is up. Fractions are
        // clamped to 0.02..0.98, so a stop outside the zone lands at the nearest margin, about 20
        // px in on a 1024 px side.
        stops.forEachIndexed { index, stop ->
            val fx = ((stop.longitude - zone.minLon) / spanLon).toFloat().coerceIn(0.02f, 0.98f)
            val fy = ((zone.maxLat - stop.latitude) / spanLat).toFloat().coerceIn(0.02f, 0.98f)
            val px = fx * widthPx
            val py = fy * heightPx
            // Only the first stop gets the green fill; every pin gets the blue ring.
            canvas.drawCircle(px, py, pinR, if (index == 0) pinCenter else pinFill)
            canvas.drawCircle(px, py, pinR, pinRing)
            // Falls back to the 1-based position when no external number is set.
            val label = stop.externalStopNumber ?: (index + 1).toString()
            // The 10 px baseline offset roughly centers the 28 px bold text vertically on the pin.
            canvas.drawText(label, px, py + 10f, text)
        }

        return bmp
    }
}
