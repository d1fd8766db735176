/*
 * Turns route screenshots into map positions. importUris runs the work on Dispatchers.IO through
 * ImportUrisBody, which is given this importer. The internal helpers cover each stage: copying a
 * URI to a cache file, decoding a downsampled bitmap, ML Kit text recognition, building geocoded
 * control points and a seed location, registering the print to latitude and longitude, drawing
 * debug previews, and freeing bitmaps and temp files. registerPrint tries an affine fit from
 * control points first. If that fails, it falls back to topology matching anchored on the card or
 * seed, and when neither passes it reports that manual placement is required.
 */
package br.com.obnomex.logistica.domain.routing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.util.Log
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.hypot
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Every geocode made here passes the zone to the geocoder, and each result is kept only if
 * zone.contains accepts it.
 */
class RouteScreenshotImporter(
    private val geocoder: AddressGeocoder,
    /** Zona operacional ativa. */
    internal val zone: OperationZone = OperationZones.default()
) {

    /**
     * Created on the first recognizeVision call and then reused for every later print.
     */
    private val recognizer: TextRecognizer by lazy { TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS) }

    /**
     * onPreview defaults to a no-op, so callers that want no previews can omit it.
     */
    suspend fun importUris(
        context: Context,
        uris: List<Uri>,
        onPreview: suspend (ImportPreview) -> Unit = {}
    ): ScreenshotImportResult = withContext(Dispatchers.IO) {
        // The qualified this is needed because a bare this inside withContext refers to the
        // CoroutineScope, not the importer.
        ImportUrisBody(uris, context, onPreview, this@RouteScreenshotImporter).run()
    }

    @Deprecated("Use ScreenshotImportResult")
    data class ImportResult(val stops: List<StopPoint>, val message: String)

    /**
     * In every return of registerPrint, project is non-null exactly when accepted is true. It maps
     * normalized print coordinates to a Pair whose first value is latitude and second is
     * longitude, the order the card residual check below relies on.
     */
    internal data class PrintRegistration(
        val accepted: Boolean,
        val method: RegistrationMethod,
        val confidence: Double,
        val residual: Double,
        val reason: String?,
        val project: ((Float, Float) -> Pair<Double, Double>)?
    )

    /**
     * Registra a print com fontes de ground truth em ordem de confiança:
     * 1) afim a partir de controls (card + rótulos de rua geocodificados)
     * 2) topologia OSM ancorada no card ou na seed, validada pelo card quando houver
     */
    internal suspend fun registerPrint(
        controls: List<GeoControlPoint>,
        graph: StreetTopologyExtractor.Graph,
        osmTopo: OsmStreetTopology.Graph?,
        roads: List<OsmStreetSnapper.RoadPoint>,
        seed: Pair<Double, Double>?,
        seedSource: String,
        printIndex: Int
    ): PrintRegistration {
        Log.i(TAG, "register print=$printIndex controls=${controls.size} seedSource=$seedSource sources=${controls.map { it.source }.distinct()}")

        /**
         * The affine path is only tried when there are enough controls; otherwise control goes
         * straight to topology matching.
         */
        if (controls.size >= GeoregistrationConfig.MIN_CONTROLS_FOR_SIMILARITY) {
            val affineResult = PrintToMapRegistration.fitAndValidate(controls)
            if (affineResult?.accepted == true) {
                // The confidence is capped by the mix of sources and lowered by the residual
                // ratio. For example, with a card and 3 controls and a residual of 0.2 × MAX, 1 −
                // 0.2 = 0.8 stays under the 0.90 cap. A residual above MAX goes negative and is
                // clamped to 0.
                val baseConf = when {
                    controls.any { it.source == ControlPointSource.ADDRESS_CARD } && controls.size >= 3 ->
                        0.90.coerceAtMost(1.0 - affineResult.residualMeanDeg / GeoregistrationConfig.MAX_RESIDUAL_ERROR_DEG)
                    controls.any { it.source == ControlPointSource.ADDRESS_CARD } ->
                        0.75.coerceAtMost(1.0 - affineResult.residualMeanDeg / GeoregistrationConfig.MAX_RESIDUAL_ERROR_DEG)
                    else ->
                        0.65.coerceAtMost(1.0 - affineResult.residualMeanDeg / GeoregistrationConfig.MAX_RESIDUAL_ERROR_DEG)
                }.coerceIn(0.0, 1.0)
                // An accepted fit whose confidence is too low does not return; it falls through to
                // topology matching.
                if (baseConf >= GeoregistrationConfig.MIN_CONFIDENCE) {
                    val affine = affineResult.affine
                    return PrintRegistration(
                        accepted = true,
                        method = affineResult.method,
                        confidence = baseConf,
                        residual = affineResult.residualMeanDeg,
                        reason = null,
                        project = { nx: Float, ny: Float -> affine.project(nx, ny) }
                    )
                }
                Log.w(TAG, "afim residual alto / conf baixa: ${affineResult.residualMeanDeg}")
            } else if (affineResult != null) {
                Log.w(TAG, "afim rejeitada residual=${affineResult.residualMeanDeg}")
            }
        }

        /**
         * The card's geocoded position is preferred as anchor over the seed; both can be null, and
         * align then receives a null anchor.
         */
        val cardFit = controls.firstOrNull { it.source == ControlPointSource.ADDRESS_CARD }
        val cardAnchor = cardFit?.let { Pair(it.lat, it.lon) }
        val anchor = cardAnchor ?: seed
        val match = TopologyRegionMatcher.align(graph, osmTopo, roads, zone, anchor)
        if (match.accepted && match.transform != null) {
            val transform = match.transform
            var conf = match.confidence
            var resid = match.meanRoadDistDeg
            // With a card, the transform must also place the card's pin near its geocoded address.
            // The residual is the plain Euclidean distance in degrees over latitude and longitude.
            if (cardAnchor != null) {
                // This first call cannot throw, because a non-null cardAnchor means a card control
                // exists.
                val card = controls.first { it.source == ControlPointSource.ADDRESS_CARD }
                val pr = transform.project(card.normX, card.normY)
                resid = hypot(pr.first - card.lat, pr.second - card.lon)
                if (resid > GeoregistrationConfig.MAX_RESIDUAL_ERROR_DEG) {
                    Log.w(TAG, "topologia ok mas card residual alto: $resid")
                    return PrintRegistration(
                        accepted = false,
                        method = RegistrationMethod.MANUAL_REQUIRED,
                        confidence = match.confidence * 0.4,
                        residual = resid,
                        reason = "Low confidence",
                        project = null
                    )
                }
                // Blends 60% matcher confidence with 40% card fit. For example, conf 0.7 and resid
                // = 0.25 × MAX gives 0.42 + 0.75 × 0.4 = 0.72.
                conf = (conf * 0.6 + (1.0 - resid / GeoregistrationConfig.MAX_RESIDUAL_ERROR_DEG) * 0.4).coerceIn(0.0, 1.0)
            }
            // Without a card, the matcher's own confidence and mean road distance are used
            // unchanged.
            if (conf >= GeoregistrationConfig.MIN_CONFIDENCE) {
                return PrintRegistration(
                    accepted = true,
                    method = RegistrationMethod.TOPOLOGY_MATCH,
                    confidence = conf,
                    residual = resid,
                    reason = null,
                    project = { nx: Float, ny: Float -> transform.project(nx, ny) }
                )
            }
        }

        /**
         * Reached when the affine path found nothing usable and topology matching was rejected or
         * scored too low. The matcher's reason takes precedence over the fallback text.
         */
        return PrintRegistration(
            accepted = false,
            method = RegistrationMethod.MANUAL_REQUIRED,
            confidence = match.confidence,
            residual = match.meanRoadDistDeg,
            reason = match.rejectionReason
                ?: if (controls.isEmpty() && seed == null) "Seed unavailable" else "Low confidence",
            project = null
        )
    }

    /**
     * Constrói controles a partir de: pino+OCR (card) e rótulos de rua geocodificados.
     */
    internal suspend fun buildControlPoints(
        tips: Map<String, Pair<Float, Float>>,
        streetLabels: List<StreetLabelDetection>,
        hint: RouteScreenshotOcrParser.ParsedStopHint
    ): List<GeoControlPoint> {
        // The card control comes first, then up to 8 street-label controls. The card needs a stop
        // number, a non-blank address and a pin tip keyed by that stop number.
        val out = mutableListOf<GeoControlPoint>()
        val stopId = hint.stopNumber
        val address = hint.address?.takeIf { it.isNotBlank() }
        if (stopId != null && address != null) {
            val card = tips[stopId]
            if (card != null) {
                val cep = hint.postalCode?.takeIf { it.isNotBlank() }
                // The query is the address, then an optional CEP, then the zone suffix, all comma
                // separated.
                val query = buildString {
                    append(address)
                    cep?.let { append(", CEP $it") }
                    append(", ${zone.geocodeSuffix()}")
                }
                val gc = geocoder.geocode(query, zone)
                if (gc != null && zone.contains(gc.first, gc.second)) {
                    out.add(
                        GeoControlPoint(
                            normX = card.first,
                            normY = card.second,
                            lat = gc.first,
                            lon = gc.second,
                            source = ControlPointSource.ADDRESS_CARD,
                            confidence = GeoregistrationConfig.CARD_CONTROL_CONFIDENCE,
                            label = "Parada $stopId — $address"
                        )
                    )
                    Log.i(TAG, "CARD control stop=$stopId -> ${gc.first},${gc.second}")
                } else {
                    Log.w(TAG, "CARD geocode falhou/fora da zona: $query")
                }
            } else {
                Log.w(TAG, "CARD stop=$stopId sem pino correspondente na print")
            }
        }

        // Only the first 8 labels are geocoded, so at most 8 geocoder calls come from labels.
        // Labels that fail to geocode or land outside the zone are skipped.
        streetLabels.take(8).forEach { lbl ->
            val q = "${lbl.text}, ${zone.geocodeSuffix()}"
            val gc = geocoder.geocode(q, zone) ?: return@forEach
            if (!zone.contains(gc.first, gc.second)) return@forEach
            // A label within 0.00015 degrees of any control already added is dropped. So the card
            // wins over a label at the same spot, and the earlier label wins among labels.
            val dup = out.any { hypot(it.lat - gc.first, it.lon - gc.second) < 0.00015 }
            if (!dup) {
                // The label's confidence is the config constant scaled by the OCR confidence of
                // that label.
                out.add(
                    GeoControlPoint(
                        normX = lbl.normX,
                        normY = lbl.normY,
                        lat = gc.first,
                        lon = gc.second,
                        source = ControlPointSource.STREET_LABEL,
                        confidence = GeoregistrationConfig.STREET_LABEL_CONTROL_CONFIDENCE * lbl.confidence,
                        label = lbl.text
                    )
                )
            }
        }
        return out
    }

    /**
     * Picks the seed in this order: card control, first street-label control, then fresh geocoding
     * of label and OCR names. The second value names the source and is the text "null" when
     * nothing was found. The geocoding step only runs when controls has neither source.
     */
    internal suspend fun resolveSeed(
        streetLabels: List<StreetLabelDetection>,
        streetNames: List<String>,
        controls: List<GeoControlPoint>
    ): Pair<Pair<Double, Double>?, String> {
        controls.firstOrNull { it.source == ControlPointSource.ADDRESS_CARD }?.let {
            return Pair(it.lat, it.lon) to "ADDRESS_CARD"
        }
        controls.firstOrNull { it.source == ControlPointSource.STREET_LABEL }?.let {
            return Pair(it.lat, it.lon) to "STREET_LABEL"
        }
        // distinct comes before take, so repeated names don't use up the six tries. Label texts
        // are tried before OCR street names.
        val labels = (streetLabels.map { it.text } + streetNames).distinct().take(6)
        for (label in labels) {
            val q = "$label, ${zone.geocodeSuffix()}"
            geocoder.geocode(q, zone)?.let {
                if (zone.contains(it.first, it.second)) return it to "STREET_NAME_OCR"
            }
        }
        return null to "null"
    }

    /**
     * Draws the extracted street skeleton, nodes and pins over the print, scaled to at most 720 px
     * wide and never upscaled. For example, 1080×2400 gives scale 0.667 and a 720×1600 output.
     */
    internal fun drawTopologyPreview(
        full: Bitmap,
        graph: StreetTopologyExtractor.Graph,
        pins: List<PrintPuzzlePipeline.PinTip>
    ): Bitmap {
        val maxW = 720.coerceAtMost(full.width)
        val scale = maxW.toFloat() / full.width
        val h = (full.height * scale).toInt().coerceAtLeast(1)
        // createScaledBitmap can return the source itself when the size is unchanged. It is then
        // copied into a mutable ARGB_8888 bitmap, because a Canvas needs a mutable bitmap and the
        // source must not be drawn on.
        val scaled = Bitmap.createScaledBitmap(full, maxW, h, true)
            .let { if (it === full) full.copy(Bitmap.Config.ARGB_8888, true) else it }
        val canvas = Canvas(scaled)
        val paintNode = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(220, 255, 40, 60)
            strokeWidth = 2.2f
            style = Paint.Style.STROKE
        }
        // Normalized coordinates are multiplied by the output size. Skeleton samples are drawn
        // first, then nodes, then pins, so pins end up on top.
        for ((nx, ny) in graph.skeletonSamples) {
            canvas.drawCircle(nx * maxW, ny * h, 1.4f, paintNode)
        }
        val paintJunction = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0, 200, 255) }
        val paintTip = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(255, 180, 0) }
        for (n in graph.nodes) {
            val p = if (n.kind == StreetTopologyExtractor.NodeKind.JUNCTION) paintJunction else paintTip
            canvas.drawCircle(n.nx * maxW, n.ny * h, if (n.kind == StreetTopologyExtractor.NodeKind.JUNCTION) 7f else 5f, p)
        }
        val paintPin = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }
        for (p in pins) {
            canvas.drawCircle(p.normX * maxW, p.normY * h, 3.5f, paintPin)
        }
        val label = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = 22f
            isFakeBoldText = true
            setShadowLayer(3f, 0f, 1f, Color.BLACK)
        }
        // The legend names the colors used above: cyan for junctions, orange for tips, red for the
        // street skeleton.
        canvas.drawText("ciano=cruzamento  laranja=ponta  vermelho=rua", 10f, 28f, label)
        return scaled
    }

    /**
     * Plots stops on a 720×720 square spanning the bounding box of the given zone. That zone
     * parameter shadows the zone property.
     */
    internal fun drawCityPinsPreview(
        stops: List<StopPoint>,
        zone: OperationZone,
        title: String
    ): Bitmap {
        val size = 720
        val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        c.drawColor(Color.rgb(245, 248, 250))
        val minLat = zone.minLat
        val maxLat = zone.maxLat
        val minLon = zone.minLon
        val maxLon = zone.maxLon
        // The 1e-6 floor keeps a degenerate zone from dividing by zero.
        val latSpan = (maxLat - minLat).coerceAtLeast(1e-6)
        val lonSpan = (maxLon - minLon).coerceAtLeast(1e-6)
        val grid = Paint().apply {
            color = Color.rgb(210, 220, 230)
            strokeWidth = 2f
        }
        // Draws 7 lines each way at eighths of the square. The same offset serves vertical and
        // horizontal lines because the image is square.
        for (i in 1 until 8) {
            val x = (size * i) / 8f
            c.drawLine(x, 0f, x, size.toFloat(), grid)
            c.drawLine(0f, x, size.toFloat(), x, grid)
        }
        val pinFill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }
        val pinStroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(30, 100, 200)
            style = Paint.Style.STROKE
            strokeWidth = 2f
        }
        for (s in stops) {
            // Longitude maps to x and inverted latitude maps to y, since north is up. For example,
            // lon −46.25 in a −47..−46 box gives nx 0.75 and px 540. The clamp keeps stops outside
            // the zone visible at a 2% margin.
            val nx = ((s.longitude - minLon) / lonSpan).toFloat().coerceIn(0.02f, 0.98f)
            val ny = ((maxLat - s.latitude) / latSpan).toFloat().coerceIn(0.02f, 0.98f)
            val px = nx * size
            val py = ny * size
            // Both circles share a radius, giving a black disk with a blue outline.
            c.drawCircle(px, py, 6f, pinFill)
            c.drawCircle(px, py, 6f, pinStroke)
        }
        val label = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(20, 40, 35)
            textSize = 28f
            isFakeBoldText = true
        }
        c.drawText(title, 16f, 36f, label)
        return bmp
    }

    /**
     * The isRecycled checks let a bitmap appear in more than one list, or this be called again,
     * without recycling twice. The result of delete is ignored.
     */
    internal fun cleanup(
        full: List<Bitmap>,
        crops: List<Bitmap>,
        cityPins: Bitmap?,
        temps: List<File>
    ) {
        full.forEach { if (!it.isRecycled) it.recycle() }
        crops.forEach { if (!it.isRecycled) it.recycle() }
        cityPins?.let { if (!it.isRecycled) it.recycle() }
        temps.forEach { it.delete() }
    }

    internal fun copyUriToCache(context: Context, uri: Uri, index: Int): File? = try {
        val dir = File(context.cacheDir, "route_prints")
        dir.mkdirs()
        // Index and timestamp keep file names distinct across prints and runs.
        val out = File(dir, "print_${index}_${System.currentTimeMillis()}.img")
        context.contentResolver.openInputStream(uri)?.use { inp -> out.outputStream().use { inp.copyTo(it) } }
        // Returns null when the resolver gave no stream, nothing was copied, or any exception was
        // thrown. An empty file is deleted first.
        if (!out.exists() || out.length() == 0L) {
            out.delete()
            null
        } else out
    } catch (e: Exception) {
        null
    }

    internal fun decodeSoftwareBitmap(file: File): Bitmap? {
        return try {
            // The first pass reads only the dimensions. A non-positive width means the file did
            // not decode as an image.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, bounds)
            if (bounds.outWidth <= 0) return null
            val maxDim = 1800
            var sample = 1
            // The sample size doubles until both sides are at most 1800. For example, 4000×3000
            // goes 1 → 2 (2000 is still too wide) → 4, giving 1000×750.
            while (bounds.outWidth / sample > maxDim || bounds.outHeight / sample > maxDim) {
                sample *= 2
            }
            val opts = BitmapFactory.Options().apply {
                inSampleSize = sample
                // ARGB_8888 keeps the decoded bitmap in a software config that Canvas and ML Kit
                // can read.
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            BitmapFactory.decodeFile(file.absolutePath, opts)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A recognizer failure is rethrown into the coroutine; ImportUrisBody then counts that print as
     * failed and goes on with the next.
     */
    internal suspend fun recognizeVision(bitmap: Bitmap): Text =
        suspendCancellableCoroutine { cont ->
            val image = InputImage.fromBitmap(bitmap, 0)
            recognizer.process(image)
                .addOnSuccessListener { text -> cont.resume(text) }
                .addOnFailureListener { cont.resumeWithException(it) }
        }

    companion object {
        /**
         * The shared log tag used by every Log call in the importer.
         */
        private const val TAG = "RouteImport"
    }
}
