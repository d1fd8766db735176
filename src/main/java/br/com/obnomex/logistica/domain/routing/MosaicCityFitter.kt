/*
 * Builds an affine map from normalized print coordinates to latitude and longitude, then uses it
 * to place delivery stops. buildTransform prefers the street-control fit, but only when enough
 * sampled pins land inside the operation zone; otherwise it fits a box of degrees around the
 * control centroid or the depot. projectStops takes that transform and places each stop in one of
 * two ways. Stops with a pin are projected, clamped and snapped to roads. Stops without one are
 * geocoded. Pins left unclaimed become stops of their own. One seen set runs across both passes,
 * so each stop number or id is placed only once.
 */
package br.com.obnomex.logistica.domain.routing

import kotlin.math.max

object MosaicCityFitter {

    /**
     * Usa o ajuste pelos controles de rua quando a maioria dos pinos amostrados cai na área operacional;
     * senão enquadra a caixa dos pinos em torno do centro dos controles (ou do depósito).
     */
    fun buildTransform(
        tips: List<PrintPuzzlePipeline.PinTip>,
        streetControls: List<PrintToMapRegistration.ControlPoint>,
        zone: OperationZone,
    ): PrintToMapRegistration.Affine {
        val routeFit = PrintToMapRegistration.fit(streetControls)
        // Even a non-null fit is used only when there are at least three controls.
        if (routeFit != null && streetControls.size >= 3) {
            // Only the first five pins are tested; with no pins, one point at the image centre is
            // tested.
            val sample = tips.take(5).ifEmpty {
                listOf(PrintPuzzlePipeline.PinTip("0", 0.5f, 0.5f))
            }
            val liveOnCity = sample.count { tip ->
                val (lat, lon) = routeFit.project(tip.normX, tip.normY)
                zone.contains(lat, lon)
            }
            // The threshold is half the sample, rounded up: with 5 samples 3 must land in the
            // zone, and with 4 samples 2 are enough.
            if (liveOnCity >= (sample.size + 1) / 2) {
                return routeFit
            }
        }
        // With no pins, the box spans 0.15 to 0.85 on both axes.
        val xs = tips.map { it.normX }.ifEmpty { listOf(0.15f, 0.85f) }
        val ys = tips.map { it.normY }.ifEmpty { listOf(0.15f, 0.85f) }
        var minX = xs.min().toDouble()
        var maxX = xs.max().toDouble()
        var minY = ys.min().toDouble()
        var maxY = ys.max().toDouble()
        // Narrow spans are widened by 0.04 on each side, so one pin at x=0.5 gives 0.46 to 0.54.
        // This also keeps spanX and spanY at least 0.04, so the divisions below never divide by
        // zero.
        if (maxX - minX < 0.08) {
            minX = (minX - 0.04).coerceAtLeast(0.0)
            maxX = (maxX + 0.04).coerceAtMost(1.0)
        }
        if (maxY - minY < 0.08) {
            minY = (minY - 0.04).coerceAtLeast(0.0)
            maxY = (maxY + 0.04).coerceAtMost(1.0)
        }
        // Each side gets 8% padding, so the 0.08 span above gains 0.0064 per side, clipped to 0 to
        // 1.
        val padX = (maxX - minX) * 0.08
        val padY = (maxY - minY) * 0.08
        minX = (minX - padX).coerceAtLeast(0.0)
        maxX = (maxX + padX).coerceAtMost(1.0)
        minY = (minY - padY).coerceAtLeast(0.0)
        maxY = (maxY + padY).coerceAtMost(1.0)

        val spanX = maxX - minX
        val spanY = maxY - minY
        val anchorLat = if (streetControls.isNotEmpty()) {
            streetControls.map { it.latitude }.average()
        } else {
            zone.depot.latitude
        }
        val anchorLon = if (streetControls.isNotEmpty()) {
            streetControls.map { it.longitude }.average()
        } else {
            zone.depot.longitude
        }

        // The geographic box grows with the pin spread, clamped to 0.2 to 1.0. A spread of 0.55
        // gives half-sizes of 0.0045° latitude and 0.0055° longitude; a spread of 1.0 gives about
        // 0.0082° and 0.0100°.
        val maxSpan = max(spanX, spanY).coerceIn(0.2, 1.0)
        val halfLat = 0.0045 * maxSpan / 0.55
        val halfLon = 0.0055 * maxSpan / 0.55

        var left = (anchorLon - halfLon).coerceIn(zone.minLon, zone.maxLon)
        var right = (anchorLon + halfLon).coerceIn(zone.minLon, zone.maxLon)
        var bottom = (anchorLat - halfLat).coerceIn(zone.minLat, zone.maxLat)
        var top = (anchorLat + halfLat).coerceIn(zone.minLat, zone.maxLat)
        // If clamping to the zone collapses an axis, for example when the anchor lies outside the
        // zone, the whole zone extent is used instead.
        if (right - left < 0.00001) { left = zone.minLon; right = zone.maxLon }
        if (top - bottom < 0.00001) { bottom = zone.minLat; top = zone.maxLat }

        // The scale stretches the padded pin box onto the degree box; the negative Y scale makes
        // the top of the image map to the northern edge.
        val scaleX = (right - left) / spanX
        // Y da imagem cresce para baixo, latitude para cima.
        val scaleY = -(top - bottom) / spanY
        return PrintToMapRegistration.Affine(
            left - minX * scaleX,
            scaleX,
            0.0,
            top - minY * scaleY,
            0.0,
            scaleY,
        )
    }

    suspend fun projectStops(
        stops: List<StopPoint>,
        tipsByNumber: Map<String, PrintPuzzlePipeline.PinTip>,
        transform: PrintToMapRegistration.Affine,
        roads: List<OsmStreetSnapper.RoadPoint>,
        zone: OperationZone,
        geocode: suspend (StopPoint) -> Pair<Double, Double>?,
    ): List<StopPoint> {
        val result = ArrayList<StopPoint>()
        val seen = HashSet<String>()
        for (stop in stops) {
            val tipNumber = stop.externalStopNumber
            // The pin is looked up by the stop number first. If there is none, the stop's own
            // pixel position is used, named by its number or else its id.
            val tip = when {
                tipNumber != null && tipsByNumber.containsKey(tipNumber) -> tipsByNumber[tipNumber]!!
                stop.pixelX != null && stop.pixelY != null -> PrintPuzzlePipeline.PinTip(
                    number = tipNumber ?: stop.id,
                    normX = stop.pixelX,
                    normY = stop.pixelY,
                )
                else -> null
            }
            if (tip != null) {
                val number = tip.number
                // When two stops share a pin number, only the first one is kept.
                if (!seen.add(number)) continue
                val projected = transform.project(tip.normX, tip.normY)
                // The point is clamped before snapping and again after, because the nearest road
                // may lie outside the zone.
                val mapped = zone.clamp(projected.first, projected.second)
                val snapped = OsmStreetSnapper.snap(mapped.first, mapped.second, roads)
                val operational = zone.clamp(snapped.first, snapped.second)
                result.add(
                    stop.copy(
                        latitude = operational.first,
                        longitude = operational.second,
                        pixelX = tip.normX,
                        pixelY = tip.normY,
                    ),
                )
                continue
            }
            // A stop without a pin needs an address or postal code. Geocoded points outside the
            // zone are dropped, not clamped.
            val hasAddress = !stop.address.isNullOrBlank() || !stop.postalCode.isNullOrBlank()
            if (!hasAddress) continue
            val geo = geocode(stop) ?: continue
            if (zone.contains(geo.first, geo.second)) {
                val key = stop.externalStopNumber ?: stop.id
                if (seen.add(key)) {
                    val snapped = OsmStreetSnapper.snap(geo.first, geo.second, roads)
                    result.add(stop.copy(latitude = snapped.first, longitude = snapped.second))
                }
            }
        }
        // Pinos do impresso sem parada correspondente viram paradas próprias.
        for ((number, tip) in tipsByNumber) {
            // Each pin not claimed by a stop becomes a new stop with id "tip-" plus its number.
            if (number in seen) continue
            seen.add(number)
            val projected = transform.project(tip.normX, tip.normY)
            val mapped = zone.clamp(projected.first, projected.second)
            val snapped = OsmStreetSnapper.snap(mapped.first, mapped.second, roads)
            val operational = zone.clamp(snapped.first, snapped.second)
            result.add(
                StopPoint(
                    id = "tip-$number",
                    label = "Parada $number",
                    latitude = operational.first,
                    longitude = operational.second,
                    externalStopNumber = number,
                    pixelX = tip.normX,
                    pixelY = tip.normY,
                ),
            )
        }
        // Stops are sorted by numeric stop number. Null or non-numeric numbers go last, and
        // because sortedBy is stable, they keep their order.
        return result.sortedBy { it.externalStopNumber?.toIntOrNull() ?: Int.MAX_VALUE }
    }
}
