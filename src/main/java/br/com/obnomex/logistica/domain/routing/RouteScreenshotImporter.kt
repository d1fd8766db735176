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

class RouteScreenshotImporter(
    private val geocoder: AddressGeocoder,
    /** Zona operacional ativa. */
    private val zone: OperationZone = OperationZones.default()
) {

    /**
     * One recognizer client is held per importer and reused for every print.
     */
    private val recognizer: TextRecognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)

    suspend fun importUris(
        context: Context,
        uris: List<Uri>,
        onPreview: suspend (ImportPreview) -> Unit = {}
    ): ScreenshotImportResult = withContext(Dispatchers.IO) {
        val puzzlePipeline = PrintPuzzlePipeline()
        val puzzleExtractor = StreetTopologyExtractor()
        val allStops = mutableListOf<StopPoint>()
        val warnings = mutableListOf<String>()
        val warningRegistrationReason = mutableListOf<String>()
        val warningDecodeFailure = mutableListOf<String>()
        val registeredMapSummary = mutableListOf<String>()
        var ocrTokensTotal = 0
        var autoRegisteredCount = 0
        var requiresManualRegistration = false

        val tempFiles = mutableListOf<File>()
        val fullImages = mutableListOf<Bitmap>()
        val cropImages = mutableListOf<Bitmap>()
        var cityPreview: Bitmap? = null

        try {
            for ((idx, uri) in uris.withIndex()) {
                // Print numbers in warnings and summaries are 1-based.
                val printIndex = idx + 1
                val file = copyUriToCache(context, uri, idx)
                if (file == null) {
                    warnings.add("Print $printIndex: não copiou")
                    continue
                }
                tempFiles.add(file)
                val full = decodeSoftwareBitmap(file)
                if (full == null) {
                    warnings.add("Print $printIndex: falha ao decodificar imagem")
                    warningDecodeFailure.add(printIndex.toString())
                    continue
                }
                fullImages.add(full)

                val visionResult = recognizeVision(full)
                val textLines = visionResult.textBlocks
                    .map { it.text }
                    .filter { it.isNotBlank() }

                val hint = RouteScreenshotOcrParser.parse(
                    cachePath = file.absolutePath,
                    textHints = textLines
                )

                ocrTokensTotal += textLines.size
                val streetLabels = StreetLabelDetector.detect(visionResult, full.width, full.height)
                val streetNames = puzzlePipeline.labelsFromOcr(textLines)

                val pinResult = puzzlePipeline.process(
                    context = context,
                    full = full,
                    printFile = file,
                    ocrVisionText = visionResult.text,
                    ocrTextBlocks = visionResult.textBlocks
                )
                val pipelineCandidates = pinResult.candidates

                val skeletonLattice = puzzleExtractor.extract(full)

                // Pinos identificados pelo número da parada, em coordenadas normalizadas da print
                val tipsByStop = pipelineCandidates
                    .mapNotNull { tip -> tip.id?.let { it to Pair(tip.normX, tip.normY) } }
                    .toMap()
                val controls = buildControlPoints(tipsByStop, streetLabels, hint)
                val (seed, seedSource) = resolveSeed(streetLabels, streetNames, controls)

                val osmTopology = seed?.let {
                    OsmStreetTopology.fetchForZone(context, zone, it.first, it.second)
                }
                val roadPoints = seed?.let {
                    OsmStreetSnapper.fetchRoadPoints(context, zone, it.first, it.second)
                } ?: emptyList()

                val printRegistration = registerPrint(
                    controls, skeletonLattice, osmTopology, roadPoints, seed, seedSource, printIndex
                )
                // Any single rejected print marks the whole import as needing manual registration.
                if (printRegistration.accepted) autoRegisteredCount++ else requiresManualRegistration = true
                if (!printRegistration.accepted && !printRegistration.reason.isNullOrBlank()) {
                    warningRegistrationReason.add(printIndex.toString())
                }

                val pinCrops = puzzlePipeline.buildPinCropsFromCandidates(full, pipelineCandidates)
                val topologyPreview = drawTopologyPreview(full, skeletonLattice, pipelineCandidates)

                // Each successful print adds two images here, the decoded bitmap and its topology
                // preview. Both are recycled in cleanup.
                fullImages.add(topologyPreview)
                cropImages.addAll(pinCrops)

                val canMap = printRegistration.accepted
                val mapMsg = if (canMap) {
                    when (printRegistration.method) {
                        RegistrationMethod.TOPOLOGY_MATCH -> "registrada (topologia+zona)"
                        else -> "registrada"
                    }
                } else {
                    // A rejected print adds two summary lines, its reason and its "P" status.
                    registeredMapSummary.add("$printIndex: ${printRegistration.reason ?: "Manual registration required"}")
                    "manual necessária"
                }
                registeredMapSummary.add("P$printIndex: $mapMsg")

                // These coordinates only depend on position in the list. Index 0 gives 0.50, 0.50,
                // and index 2 gives 0.513, 0.518.
                allStops.add(
                    StopPoint(
                        latitude = 0.50 + (idx.toDouble() * 0.0065),
                        longitude = 0.50 + (idx.toDouble() * 0.009),
                        title = hint.previewLine,
                        inferenceLabel = buildString {
                            append("Screenshot ⇒ parser+multi-estratégia")
                            append(" | strategy=${pinResult.mode}")
                            append(" | candidatos=${pipelineCandidates.size}")
                            hint.previewLine?.let { append(" | ${it.take(96)}") }
                            append(" | labels=${streetLabels.size}")
                            append(" | stopLine=${hint.stopNumber ?: "?"}")
                            append(" | cep=${hint.postalCode ?: "?"}")
                            append(" | parser=P-$printIndex")
                            append(" | linhas=${hint.linesForPermanentLog.size}")
                            append(" | cardMap=${if (canMap) "sim" else "não"}")
                        },
                        npsScore = null,
                        moneyAmountCents = null
                    )
                )
            }

            // The list is empty only when every print failed to copy or decode.
            if (allStops.isEmpty()) {
                return@withContext ScreenshotImportResult.Failure("coordination", "Nenhum pino referenciado")
            }

            val cityPins = drawCityPinsPreview(allStops, zone, "${allStops.size} paradas")
            cityPreview = cityPins

            // The preview bitmaps are still live here because cleanup runs only after this
            // returns.
            onPreview(
                ImportPreview(
                    phase = ImportPhase.FINAL_MAP,
                    message = "${allStops.size} paradas parseadas",
                    mapStops = allStops.toList(),
                    debugOcrCount = ocrTokensTotal,
                    previewImages = listOf(cityPins) + fullImages,
                    debugPreviewImages = cropImages.toList(),
                    registeredMapStatus = registeredMapSummary.toList()
                )
            )

            val summary = buildString {
                append("Mapa das redes (${allStops.size} pinos)")
                append(" | $autoRegisteredCount auto-registered")
                if (requiresManualRegistration) append(" | ajuste manual necessário")
                if (warnings.isNotEmpty()) append(" | ${warnings.joinToString()}")
                if (warningDecodeFailure.isNotEmpty()) append(" | bucket decode: ${warningDecodeFailure.joinToString()}")
                if (warningRegistrationReason.isNotEmpty()) append(" | registro rejeitado: ${warningRegistrationReason.joinToString()}")
            }
            ScreenshotImportResult.Success(
                stopsAppended = allStops.size,
                summary = summary,
                previewImages = (fullImages + cropImages).take(3).toList(),
                csvFieldsByUri = emptyMap(),
                addressPreviews = emptyList()
            )
        } finally {
            // This runs on every exit, including the early Failure return and exceptions, so temp
            // files and bitmaps never outlive the call.
            cleanup(fullImages, cropImages, cityPreview, tempFiles)
        }
    }

    @Deprecated("Use ScreenshotImportResult")
    data class ImportResult(val stops: List<StopPoint>, val message: String)

    private data class PrintRegistration(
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
    private suspend fun registerPrint(
        controls: List<GeoControlPoint>,
        graph: StreetTopologyExtractor.Graph,
        osmTopo: OsmStreetTopology.Graph?,
        roads: List<OsmStreetSnapper.RoadPoint>,
        seed: Pair<Double, Double>?,
        seedSource: String,
        printIndex: Int
    ): PrintRegistration {
        Log.i("RouteImport", "register print=$printIndex controls=${controls.size} seedSource=$seedSource sources=${controls.map { it.source }.distinct()}")

        /**
         * The affine fit needs at least two control points. With fewer, registration goes straight
         * to topology matching.
         */
        if (controls.size >= 2) {
            val affineResult = PrintToMapRegistration.fitAndValidate(controls)
            if (affineResult?.accepted == true) {
                val baseConf = when {
                    controls.any { it.source == ControlPointSource.ADDRESS_CARD } && controls.size >= 3 ->
                        0.90.coerceAtMost(1.0 - affineResult.residualMeanDeg / 0.00072)
                    controls.any { it.source == ControlPointSource.ADDRESS_CARD } ->
                        0.75.coerceAtMost(1.0 - affineResult.residualMeanDeg / 0.00072)
                    else ->
                        0.65.coerceAtMost(1.0 - affineResult.residualMeanDeg / 0.00072)
                }.coerceIn(0.0, 1.0)
                // An accepted affine fit below 0.55 confidence is not returned. It falls through
                // to topology matching instead.
                if (baseConf >= 0.55) {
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
                Log.w("RouteImport", "afim residual alto / conf baixa: ${affineResult.residualMeanDeg}")
            } else if (affineResult != null) {
                Log.w("RouteImport", "afim rejeitada residual=${affineResult.residualMeanDeg}")
            }
        }

        /**
         * The card geocode is preferred as the topology anchor. The seed is used only when no card
         * control exists, and then the match is not checked against a card.
         */
        val cardFit = controls.firstOrNull { it.source == ControlPointSource.ADDRESS_CARD }
        val cardAnchor = cardFit?.let { Pair(it.lat, it.lon) }
        val anchor = cardAnchor ?: seed
        val match = TopologyRegionMatcher.align(graph, osmTopo, roads, zone, anchor)
        if (match.accepted && match.transform != null) {
            val transform = match.transform
            var conf = match.confidence
            var resid = match.meanRoadDistDeg
            if (cardAnchor != null) {
                val card = controls.first { it.source == ControlPointSource.ADDRESS_CARD }
                val pr = transform.project(card.normX, card.normY)
                resid = hypot(pr.first - card.lat, pr.second - card.lon)
                // The projected card position must land within the same 0.00072-degree bound used
                // for affine confidence. Otherwise the whole topology match is rejected, whatever
                // its own confidence.
                if (resid > 0.00072) {
                    Log.w("RouteImport", "topologia ok mas card residual alto: $resid")
                    return PrintRegistration(
                        accepted = false,
                        method = RegistrationMethod.MANUAL_REQUIRED,
                        confidence = match.confidence * 0.4,
                        residual = resid,
                        reason = "Low confidence",
                        project = null
                    )
                }
                // This blends 60% match confidence with 40% card agreement. A match of 0.8 with a
                // card residual of 0.00036 gives 0.48 + 0.5 * 0.4 = 0.68.
                conf = (conf * 0.6 + (1.0 - resid / 0.00072) * 0.4).coerceIn(0.0, 1.0)
            }
            // Without a card, the match confidence alone must reach 0.55.
            if (conf >= 0.55) {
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
         * The matcher's own rejection reason wins. "Seed unavailable" is reported only when there
         * were neither controls nor a seed.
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
    private suspend fun buildControlPoints(
        tips: Map<String, Pair<Float, Float>>,
        streetLabels: List<StreetLabelDetection>,
        hint: RouteScreenshotOcrParser.ParsedStopHint
    ): List<GeoControlPoint> {
        val out = mutableListOf<GeoControlPoint>()
        val stopId = hint.stopNumber
        val address = hint.address?.takeIf { it.isNotBlank() }
        // A card control needs a stop number, a non-blank address and a pin with that same number
        // on this print.
        if (stopId != null && address != null) {
            val card = tips[stopId]
            if (card != null) {
                val cep = hint.postalCode?.takeIf { it.isNotBlank() }
                val query = buildString {
                    append(address)
                    cep?.let { append(", CEP $it") }
                    append(", ${zone.geocodeSuffix()}")
                }
                val gc = geocoder.geocode(query, zone)
                // Geocodes that fall outside the active zone are discarded, so every control point
                // lies inside the zone.
                if (gc != null && zone.contains(gc.first, gc.second)) {
                    out.add(
                        GeoControlPoint(
                            normX = card.first,
                            normY = card.second,
                            lat = gc.first,
                            lon = gc.second,
                            source = ControlPointSource.ADDRESS_CARD,
                            confidence = 0.92,
                            label = "Parada $stopId — $address"
                        )
                    )
                    Log.i("RouteImport", "CARD control stop=$stopId -> ${gc.first},${gc.second}")
                } else {
                    Log.w("RouteImport", "CARD geocode falhou/fora da zona: $query")
                }
            } else {
                Log.w("RouteImport", "CARD stop=$stopId sem pino correspondente na print")
            }
        }

        // At most eight street labels are geocoded per print. This bounds the geocoder calls.
        streetLabels.take(8).forEach { lbl ->
            val q = "${lbl.text}, ${zone.geocodeSuffix()}"
            val gc = geocoder.geocode(q, zone) ?: return@forEach
            if (!zone.contains(gc.first, gc.second)) return@forEach
            // A label landing within 0.00015 degrees of an existing control is skipped. This keeps
            // the card, or an earlier label, from being counted twice.
            val dup = out.any { hypot(it.lat - gc.first, it.lon - gc.second) < 0.00015 }
            if (!dup) {
                out.add(
                    GeoControlPoint(
                        normX = lbl.normX,
                        normY = lbl.normY,
                        lat = gc.first,
                        lon = gc.second,
                        source = ControlPointSource.STREET_LABEL,
                        confidence = 0.55 * lbl.confidence,
                        label = lbl.text
                    )
                )
            }
        }
        // The card control, when present, is always first in the list.
        return out
    }

    private suspend fun resolveSeed(
        streetLabels: List<StreetLabelDetection>,
        streetNames: List<String>,
        controls: List<GeoControlPoint>
    ): Pair<Pair<Double, Double>?, String> {
        // Seed priority is card, then street label control, then any OCR street name that geocodes
        // inside the zone.
        controls.firstOrNull { it.source == ControlPointSource.ADDRESS_CARD }?.let {
            return Pair(it.lat, it.lon) to "ADDRESS_CARD"
        }
        controls.firstOrNull { it.source == ControlPointSource.STREET_LABEL }?.let {
            return Pair(it.lat, it.lon) to "STREET_LABEL"
        }
        // Names from the detector and the pipeline are merged without repeats, and at most six are
        // tried.
        val labels = (streetLabels.map { it.text } + streetNames).distinct().take(6)
        for (label in labels) {
            val q = "$label, ${zone.geocodeSuffix()}"
            geocoder.geocode(q, zone)?.let {
                if (zone.contains(it.first, it.second)) return it to "STREET_NAME_OCR"
            }
        }
        // The source tag here is the literal text "null", not a null value. It only ends up in the
        // log.
        return null to "null"
    }

    private fun drawTopologyPreview(
        full: Bitmap,
        graph: StreetTopologyExtractor.Graph,
        pins: List<PrintPuzzlePipeline.PinTip>
    ): Bitmap {
        // The width is capped at 720 and never upscaled. The height keeps the aspect ratio and is
        // at least 1.
        val maxW = 720.coerceAtMost(full.width)
        val scale = maxW.toFloat() / full.width
        val w = maxW
        val h = (full.height * scale).toInt().coerceAtLeast(1)
        // Drawing happens on the scaled copy, so the decoded bitmap used elsewhere is left
        // unchanged.
        val scaled = Bitmap.createScaledBitmap(full, w, h, true)
        val canvas = Canvas(scaled)
        val paintNode = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(220, 255, 40, 60)
            strokeWidth = 2.2f
            style = Paint.Style.STROKE
        }
        for ((nx, ny) in graph.skeletonSamples) {
            canvas.drawCircle(nx * w, ny * h, 1.4f, paintNode)
        }
        val paintJunction = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0, 200, 255) }
        val paintTip = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(255, 180, 0) }
        for (n in graph.nodes) {
            val p = if (n.kind == StreetTopologyExtractor.NodeKind.JUNCTION) paintJunction else paintTip
            canvas.drawCircle(n.nx * w, n.ny * h, if (n.kind == StreetTopologyExtractor.NodeKind.JUNCTION) 7f else 5f, p)
        }
        val paintPin = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }
        for (p in pins) {
            canvas.drawCircle(p.normX * w, p.normY * h, 3.5f, paintPin)
        }
        val label = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = 22f
            isFakeBoldText = true
            setShadowLayer(3f, 0f, 1f, Color.BLACK)
        }
        canvas.drawText("ciano=cruzamento  laranja=ponta  vermelho=rua", 10f, 28f, label)
        return scaled
    }

    private fun drawCityPinsPreview(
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
        // The minimum span avoids division by zero for a degenerate zone.
        val latSpan = (maxLat - minLat).coerceAtLeast(1e-6)
        val lonSpan = (maxLon - minLon).coerceAtLeast(1e-6)
        val grid = Paint().apply {
            color = Color.rgb(210, 220, 230)
            strokeWidth = 2f
        }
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
            // The clamp to 0.02–0.98 keeps out-of-zone stops visible at the border instead of off
            // canvas.
            val nx = ((s.longitude - minLon) / lonSpan).toFloat().coerceIn(0.02f, 0.98f)
            // Latitude is inverted so that north is at the top.
            val ny = ((maxLat - s.latitude) / latSpan).toFloat().coerceIn(0.02f, 0.98f)
            val px = nx * size
            val py = ny * size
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

    private fun cleanup(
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

    private fun copyUriToCache(context: Context, uri: Uri, index: Int): File? = try {
        val dir = File(context.cacheDir, "route_prints")
        dir.mkdirs()
        val out = File(dir, "print_${index}_${System.currentTimeMillis()}.img")
        context.contentResolver.openInputStream(uri)?.use { inp -> out.outputStream().use { inp.copyTo(it) } }
        // A missing or empty copy is deleted and treated as a copy failure.
        if (!out.exists() || out.length() == 0L) {
            out.delete()
            null
        } else out
    } catch (e: Exception) {
        null
    }

    private fun decodeSoftwareBitmap(file: File): Bitmap? {
        return try {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, bounds)
            // A non-positive width from the bounds pass means the file is not a decodable image.
            if (bounds.outWidth <= 0) return null
            val maxDim = 1800
            var sample = 1
            // The sample size doubles until both sides fit 1800. A 4000x3000 image gets sample 4,
            // giving 1000x750.
            while (bounds.outWidth / sample > maxDim || bounds.outHeight / sample > maxDim) {
                sample *= 2
            }
            val opts = BitmapFactory.Options().apply {
                inSampleSize = sample
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            BitmapFactory.decodeFile(file.absolutePath, opts)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A recognizer failure is rethrown into the coroutine and aborts the import. The finally block
     * still cleans up.
     */
    private suspend fun recognizeVision(bitmap: Bitmap): Text =
        suspendCancellableCoroutine { cont ->
            val image = InputImage.fromBitmap(bitmap, 0)
            recognizer.process(image)
                .addOnSuccessListener { text -> cont.resume(text) }
                .addOnFailureListener { cont.resumeWithException(it) }
        }

    companion object {
        private const val TAG = "RouteImport"
    }
}
