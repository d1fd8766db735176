/*
 * Finds Portuguese street names in OCR output and turns them into map anchors used to place
 * delivery stops. `extractStreetNames` works on plain text, while `extractStreetLabels` walks ML
 * Kit blocks, lines and elements and records each name's centre as a fraction of the image size.
 * `buildAnchors` geocodes the names inside an `OperationZone`, and `placeNearStreet` then gives
 * each stop a repeatable position near one of those anchors. No state is kept between calls.
 */
package br.com.obnomex.logistica.domain.routing

import com.google.mlkit.vision.text.Text

object StreetFingerprint {

    /**
     * Group 1 holds the prefix and up to 40 following characters, so a match can run into a
     * trailing house number.
     */
    private val streetNameRegex = Regex(
        "(?i)\\b((?:rua|r\\.|av\\.?|avenida|travessa|alameda|estrada)\\s+[A-Za-zÀ-ú0-9'\\.\\s]{3,40})",
    )

    /**
     * A trailing house number is removed, so "Rua das Flores 123A" becomes "Rua das Flores".
     * Duplicates are dropped ignoring case, and the first spelling is kept.
     */
    fun extractStreetNames(ocrText: String): List<String> =
        streetNameRegex.findAll(ocrText)
            .map { it.groupValues[1].trim().replace(Regex("\\s+\\d{1,5}[A-Za-z]?$"), "").trim() }
            .map { Regex("\\s+").replace(it, " ") }
            .filter { it.length in 6..48 }
            .distinctBy { it.lowercase() }
            .take(24)
            .toList()

    fun extractStreetLabels(
        vision: Text,
        imageW: Int,
        imageH: Int,
    ): List<StreetLabelDetection> {
        if (imageW <= 0 || imageH <= 0) return emptyList()
        val out = ArrayList<StreetLabelDetection>()
        val seen = HashSet<String>()

        // Each line is checked before its elements, so the line's 0.7 confidence wins when the
        // same name appears at both levels.
        fun consider(raw: String, cx: Float, cy: Float, conf: Double) {
            val match = streetNameRegex.find(raw) ?: return
            val name = match.groupValues[1].trim()
                .replace(Regex("\\s+\\d{1,5}[A-Za-z]?$"), "")
                .replace(Regex("\\s+"), " ")
                .trim()
            if (name.length !in 6..48) return
            val key = name.lowercase()
            if (!seen.add(key)) return
            out.add(
                StreetLabelDetection(
                    text = name,
                    normX = cx,
                    normY = cy,
                    confidence = conf,
                ),
            )
        }

        for (block in vision.textBlocks) {
            for (line in block.lines) {
                line.boundingBox?.let { box ->
                    val cx = (box.left + box.right) / 2f / imageW
                    val cy = (box.top + box.bottom) / 2f / imageH
                    consider(line.text ?: "", cx, cy, 0.7)
                }
                for (el in line.elements) {
                    val box = el.boundingBox ?: continue
                    val cx = (box.left + box.right) / 2f / imageW
                    val cy = (box.top + box.bottom) / 2f / imageH
                    consider(el.text ?: "", cx, cy, 0.55)
                }
            }
        }
        return out.take(24)
    }

    suspend fun buildAnchors(
        streetNames: List<String>,
        zone: OperationZone,
        geocoder: AddressGeocoder,
    ): List<MapAnchor> {
        val out = ArrayList<MapAnchor>()
        for (street in streetNames) {
            val query = "$street, ${zone.geocodeSuffix()}"
            val hit = geocoder.geocode(query, zone) ?: continue
            if (zone.contains(hit.first, hit.second)) {
                out.add(MapAnchor(street, hit.first, hit.second))
            }
        }
        // Zone anchors come after the geocoded ones, so when coordinates match to five decimals,
        // the anchor with the street name is kept.
        out.addAll(zone.anchors)
        return out
            .distinctBy { "${String.format("%.5f", it.latitude)},${String.format("%.5f", it.longitude)}" }
    }

    fun placeNearStreet(
        stopNumber: Int,
        anchors: List<MapAnchor>,
        zone: OperationZone,
    ): Pair<Double, Double> {
        // Without anchors, spread stops in a small grid around the depot.
        if (anchors.isEmpty()) {
            // Stop 3 is offset by (3-5)*0.0004 in latitude and (3-4)*0.0004 in longitude.
            val ring = zone.clamp(
                zone.depot.latitude + ((stopNumber % 11) - 5) * 0.0004,
                zone.depot.longitude + ((stopNumber % 9) - 4) * 0.0004,
            )
            return ring.first to ring.second
        }
        // Stops cycle through the anchors by number.
        val anchor = anchors[stopNumber % anchors.size]
        // The offset ranges from -6 to 6 steps of 0.00025; stop 3 gets (21%13-6)*0.00025 = 0.0005.
        val jitterLat = ((stopNumber * 7) % 13 - 6) * 0.00025
        val jitterLng = ((stopNumber * 11) % 13 - 6) * 0.00025
        return zone.clamp(anchor.latitude + jitterLat, anchor.longitude + jitterLng)
    }
}
