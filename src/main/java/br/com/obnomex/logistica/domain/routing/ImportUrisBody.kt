/*
 * Turns a list of screenshot URIs into stops placed on the city street network, and reports
 * progress with preview PNGs through onPreview. Each URI is copied and decoded, then cropped to
 * the map area. Pass 1 runs OCR on each crop, pairs pin blobs with the numbers it reads, and
 * extracts control points, a seed and the street-junction topology. Pass 2 registers each print
 * against the OSM topology, then projects and soft-snaps its pins. Accepted prints are merged,
 * filtered to roads and returned as Success; other exits return Failure or RequiresManualAnchors,
 * and every exit after decoding releases bitmaps and cache files through importer.cleanup.
 */
package br.com.obnomex.logistica.domain.routing

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import kotlin.math.hypot
import kotlinx.coroutines.delay

/**
 * Corpo da importação: recorte do mapa, OCR e topologia por print, registro na cidade
 * e merge dos pinos — cada etapa delegada para o importer.
 */
internal class ImportUrisBody(
    private val uris: List<Uri>,
    private val context: Context,
    private val onPreview: suspend (ImportPreview) -> Unit,
    private val importer: RouteScreenshotImporter,
) {
    /**
     * Progress rises through fixed bands: 0.05 and 0.12 for cropping, 0.18 to 0.43 for pass 1,
     * 0.48 to 0.75 for registration, then 0.82 and 0.92 for the merge. Each early return releases
     * whatever bitmaps exist at that point.
     */
    suspend fun run(): ScreenshotImportResult {
        if (uris.isEmpty()) return ScreenshotImportResult.Failure("Nenhuma imagem selecionada.")

        // The preview folder is wiped and recreated on every run, so PNGs left by an earlier
        // import never mix with the fixed file names written below.
        val keepDir = File(context.cacheDir, "import_preview").apply {
            deleteRecursively()
            mkdirs()
        }

        onPreview(ImportPreview(ImportPhase.CROP_MAP, "Recortando o mapa", "Tirando UI — só as ruas de cada print…", progress = 0.05f))

        val crops = ArrayList<Bitmap>()
        val originals = ArrayList<Bitmap>()
        val cacheFiles = ArrayList<File>()
        // Counts URIs that failed to copy or decode, plus prints whose pass 1 threw; it is
        // reported only in the success summary.
        var nFail = 0
        // Crop indices shift when a URI fails: if URI 0 cannot be decoded, crop 0 (and
        // PrintPack.index 0) comes from URI 1.
        for ((i, uri) in uris.withIndex()) {
            val f = importer.copyUriToCache(context, uri, i)
            if (f == null) { nFail++; continue }
            cacheFiles.add(f)
            val bmp = importer.decodeSoftwareBitmap(f)
            if (bmp == null) { nFail++; continue }
            originals.add(bmp)
            // RECORTA O MAPA: tira a UI inteira (chrome)
            crops.add(PrintPuzzlePipeline.cropMapOnly(bmp))
            // NÃO mexe no bitmap ainda — OCR primeiro
        }

        // No mosaic exists yet, so null is passed in its place.
        if (crops.isEmpty()) {
            importer.cleanup(originals, crops, null, cacheFiles)
            return ScreenshotImportResult.Failure("Nenhuma imagem válida.")
        }

        val mosaic = ImportMosaicPreview.stitchSideBySide(crops, maxH = 320)
        val mosaicPath = ImportMosaicPreview.savePng(mosaic, keepDir, "01_crops.png")

        onPreview(ImportPreview(
            phase = ImportPhase.CROP_MAP,
            title = "Só o mapa",
            detail = "${crops.size} print(s) sem chrome.",
            previewFilePath = mosaicPath,
            progress = 0.12f,
        ))
        // Suspends for 200 ms before the network load; being a coroutine delay, it is also a point
        // where cancellation takes effect.
        delay(200)

        // ═══ OSM NETWORK ═══
        val network = OsmStreetSnapper.loadNetwork(importer.zone)
        val osmPoints = network.points
        val osmTopo = OsmStreetTopology.fromNetwork(network, importer.zone)

        android.util.Log.i("RouteImport", "OSM points=${osmPoints.size} ways=${network.ways.size} topoNodes=${osmTopo.nodes.size}")

        // ═══ PASSADA 1: OCR + TOPOLOGIA ESTRUTURAL DA CRUZ ═══
        data class PrintPack(
            val index: Int,
            val tips: Map<String, Pair<Float, Float>>,
            val streetLabels: List<StreetLabelDetection>,
            val graph: StreetTopologyExtractor.Graph,
            val controls: List<GeoControlPoint>,
            val seed: Pair<Double, Double>?,
            val seedSource: String,
        )

        val packs = ArrayList<PrintPack>()
        // Keyed by stop number in insertion order; a later print that parses the same number
        // overwrites the earlier address.
        val parsedAddresses = LinkedHashMap<String, Pair<String, String?>>()
        // Collects every pin from every print, duplicates included; it is read only on the
        // manual-anchors fallback.
        val orderedPins = ArrayList<DetectedPin>()

        onPreview(ImportPreview(
            phase = ImportPhase.DIGITAL_STREETS,
            title = "OCR + topologia",
            detail = "Pinos, card, labels e cruzamentos…",
            previewFilePath = mosaicPath,
            progress = 0.18f,
        ))

        // Caminho da última imagem de preview salva
        var lastPreviewPath = mosaicPath

        for ((idx, bmp) in crops.withIndex()) {
            try {
                val recognized = importer.recognizeVision(bmp)
                val ocrLabels = StreetFingerprint.extractStreetLabels(recognized, bmp.width, bmp.height)
                // Positional labels are preferred; names come from the raw OCR text only when no
                // label was located.
                val detectedNames = if (ocrLabels.isNotEmpty()) {
                    ocrLabels.map { it.text }
                } else {
                    StreetFingerprint.extractStreetNames(recognized.text.orEmpty())
                }

                // Colete todos os números do OCR
                val ocrNums = ArrayList<Triple<String, Float, Float>>()
                for (block in recognized.textBlocks) {
                    for (line in block.lines) {
                        for (el in line.elements) {
                            // All non-digits are removed before parsing, so "12," becomes 12,
                            // while a token with no digits parses to null and is skipped. The
                            // centre is normalised: left 100, right 140 on a 400 px wide crop
                            // gives 0.3.
                            val t = el.text.trim().replace(Regex("[^\\d]"), "").toIntOrNull() ?: continue
                            if (!RouteScreenshotOcrParser.isLikelyMapPinNumber(t)) continue
                            val bb = el.boundingBox ?: continue
                            ocrNums.add(Triple(el.text.orEmpty(), (bb.left + bb.right) / 2f / bmp.width, (bb.top + bb.bottom) / 2f / bmp.height))
                        }
                        // Linha inteira
                        val lb = line.boundingBox ?: continue
                        val lt = line.text.trim()
                        if (lt.matches(Regex("\\d{1,3}"))) {
                            ocrNums.add(Triple(lt, (lb.left + lb.right) / 2f / bmp.width, (lb.top + lb.bottom) / 2f / bmp.height))
                        }
                    }
                }

                // Detecção de bolhas (pinos) no bitmap, pareadas com os números do OCR.
                val ocrHits = PinBlobDetector.collectNumberTokens(ocrNums.asSequence())
                val blobs = PinBlobDetector.detect(bmp)
                // associate keys by number, so if two blobs are paired with the same number, only
                // the last one is kept for this print.
                val pins = PinBlobDetector.pairWithNumbers(blobs, ocrHits, bmp.width, bmp.height)
                    .associate { it.number to Pair(it.normX, it.normY) }

                for ((num, pt) in pins) orderedPins.add(DetectedPin(num, pt.first, pt.second))

                val hint = RouteScreenshotOcrParser.parse(recognized.text.orEmpty())
                // An address is stored only when both a stop number and a non-blank address were
                // parsed.
                if (hint.stopNumber != null && !hint.address.isNullOrBlank()) {
                    parsedAddresses[hint.stopNumber] = Pair(
                        hint.address,
                        hint.postalCode
                    )
                }

                // ── CONTROL POINTS ──
                val controls = importer.buildControlPoints(pins, ocrLabels, hint)

                // ── SEED ──
                val seed = importer.resolveSeed(ocrLabels, detectedNames, controls)

                // ── TOPOLOGIA ESTRUTURAL DA CRUZ ──
                val tipsList = pins.values.toList()
                val topo = StreetTopologyExtractor.extract(bmp, tipsList)

                val cardOk = controls.any { it.source == ControlPointSource.ADDRESS_CARD }
                android.util.Log.i(
                    "RouteImport",
                    "print=$idx pins=${pins.size} labels=${ocrLabels.size} controls=${controls.size} card=$cardOk " +
                        "junctions=${topo.nodes.count { it.kind == StreetTopologyExtractor.NodeKind.JUNCTION }} " +
                        "seed=${seed.first?.let { "${it.first},${it.second}" } ?: "null"} source=${seed.second}",
                )

                // The pack is stored before the preview is drawn, so the print stays available for
                // pass 2 even if a later step in this block throws.
                packs.add(PrintPack(
                    index = idx,
                    tips = pins,
                    streetLabels = ocrLabels,
                    graph = topo,
                    controls = controls,
                    seed = seed.first,
                    seedSource = seed.second,
                ))

                // ── PREVIEW: CROP + TOPOLOGIA ──
                val tipPoints = pins.map { (num, xy) ->
                    PrintPuzzlePipeline.PinTip(num, xy.first, xy.second)
                }
                val previewBmp = importer.drawTopologyPreview(bmp, topo, tipPoints)
                lastPreviewPath = ImportMosaicPreview.savePng(previewBmp, keepDir, "02_topo_${idx}.png")
                // Only the saved file path is kept, so the preview bitmap is recycled at once.
                if (!previewBmp.isRecycled) previewBmp.recycle()

                // For example, the second of four crops reports 0.18 + 0.25 × 2 / 4 = 0.43.
                onPreview(ImportPreview(
                    phase = ImportPhase.DIGITAL_STREETS,
                    title = "Print ${idx + 1}/${crops.size}",
                    detail = "${topo.nodes.count { it.kind == StreetTopologyExtractor.NodeKind.JUNCTION }} cruz. · ${pins.size} pinos · ${controls.size} âncoras · seed=${seed.second}",
                    previewFilePath = lastPreviewPath,
                    progress = 0.18f + 0.25f * (idx + 1) / crops.size,
                    streetHits = detectedNames,
                    pinCount = pins.size,
                ))
            } catch (e: Exception) {
                // A failure in one print is logged and counted, and the loop goes on with the next
                // crop.
                nFail++
                android.util.Log.e("RouteImport", "print $idx failed", e)
            }
        }

        if (packs.isEmpty()) {
            // The mosaic now exists and is released along with the rest.
            importer.cleanup(originals, crops, mosaic, cacheFiles)
            return ScreenshotImportResult.Failure("Nenhuma print processada.")
        }

        // ═══ PASSADA 2: GEORREFERENCIAMENTO ═══
        onPreview(ImportPreview(
            phase = ImportPhase.ALIGN_CITY,
            title = "Georreferenciando",
            detail = "Card/labels → afim; senão topologia com confiança…",
            previewFilePath = lastPreviewPath,
            progress = 0.48f,
        ))

        val aligned = ArrayList<DigitalToCityAligner.AlignedPrint>()
        val rejectReasons = ArrayList<String>()
        // These start at the no-result values and are raised only by accepted prints.
        var bestMethod = RegistrationMethod.MANUAL_REQUIRED
        var bestConf = 0.0
        // Starts as the mosaic, so the first accepted print recycles the mosaic before drawing its
        // own preview; each later print recycles the previous one.
        var lastBmp: Bitmap = mosaic

        for ((packIdx, pack) in packs.withIndex()) {
            val reg = importer.registerPrint(
                pack.controls,
                pack.graph,
                osmTopo,
                osmPoints,
                pack.seed,
                pack.seedSource,
                packIdx,
            )

            android.util.Log.i(
                "RouteImport",
                "print=$packIdx method=${reg.method} accepted=${reg.accepted} conf=${"%.2f".format(reg.confidence)} " +
                    "residual=${reg.residual} reason=${reg.reason ?: "ok"}",
            )

            val project = reg.project
            // A print counts only when registration accepted it and also supplied a projection.
            if (reg.accepted && project != null) {
                val snapped = LinkedHashMap<String, Pair<Double, Double>>()
                val weights = LinkedHashMap<String, Float>()
                for ((num, uv) in pack.tips) {
                    // project maps normalised print coordinates to latitude and longitude. The
                    // point is clamped to the zone and then soft-snapped to the network with the
                    // 0.00032 parameter.
                    val (lat, lng) = project(uv.first, uv.second)
                    val clamped = importer.zone.clamp(lat, lng)
                    snapped[num] = OsmStreetSnapper.softSnapToNetwork(clamped.first, clamped.second, network, 0.00032)
                    // Distância do pino ao centro da print (coordenadas normalizadas)
                    weights[num] = hypot(uv.first.toDouble() - 0.5, uv.second.toDouble() - 0.5).toFloat()
                }
                // This is the mean of the snapped points. With no tips, average() is NaN and the
                // zone depot is used instead.
                val depotGuess = Pair(snapped.values.map { it.first }.average().takeIf { !it.isNaN() } ?: importer.zone.depot.latitude,
                                     snapped.values.map { it.second }.average().takeIf { !it.isNaN() } ?: importer.zone.depot.longitude)
                // Rotation and scale are fixed here. Only the centre comes from this print's
                // snapped pins.
                val transform = DigitalToCityAligner.SimilarityTransform(
                    rotationDeg = 0.0,
                    scaleDeg = 0.0075,
                    centerLat = depotGuess.first,
                    centerLon = depotGuess.second,
                )
                aligned.add(
                    DigitalToCityAligner.AlignedPrint(
                        printIndex = pack.index,
                        transform = transform,
                        score = reg.confidence * 100,
                        projectedTips = snapped,
                        extremity = weights,
                    ),
                )
                // Because the test uses >=, a tie goes to the later print, so bestMethod follows
                // the highest-confidence accepted print.
                if (reg.confidence >= bestConf) {
                    bestConf = reg.confidence
                    bestMethod = reg.method
                }

                val previewStops = snapped.map { (num, ll) ->
                    StopPoint(id = "tmp-$num", label = "Parada $num", latitude = ll.first, longitude = ll.second, externalStopNumber = num)
                }
                if (!lastBmp.isRecycled) lastBmp.recycle()
                lastBmp = importer.drawCityPinsPreview(previewStops, importer.zone, "Print ${packIdx + 1}: ${reg.method}")
                lastPreviewPath = ImportMosaicPreview.savePng(lastBmp, keepDir, "03_align_${packIdx}.png")

                onPreview(ImportPreview(
                    phase = ImportPhase.ALIGN_CITY,
                    title = "Registro ${packIdx + 1}/${packs.size}",
                    detail = "${reg.method} · conf ${"%.0f".format(reg.confidence * 100)}% · ${snapped.size} pinos",
                    previewFilePath = lastPreviewPath,
                    progress = 0.48f + 0.27f * (packIdx + 1) / packs.size.coerceAtLeast(1),
                    streetHits = pack.streetLabels.map { it.text },
                    pinCount = snapped.size,
                ))
            } else {
                // Each rejected print contributes one reason, and "Low confidence" stands in when
                // registration gave none.
                rejectReasons.add("Print ${packIdx + 1}: ${reg.reason ?: "Low confidence"}")
            }
        }

        if (aligned.isEmpty()) {
            // The reasons of all rejected prints are joined into one message.
            val reasons = rejectReasons.joinToString(" · ").ifBlank {
                "Confiança insuficiente — toque 2 âncoras no mapa (em breve) ou reenvie print com card de endereço."
            }
            android.util.Log.w("RouteImport", "MANUAL_REQUIRED: $reasons")
            // lastBmp is still the mosaic here, because it is only replaced when a print is
            // accepted.
            importer.cleanup(originals, crops, lastBmp, cacheFiles)
            // Retorna pins crus, sem georreferenciamento.
            val rawPins = orderedPins.distinctBy { it.number }
            return ScreenshotImportResult.RequiresManualAnchors(rawPins, reasons, "Georreferenciamento incerto. $reasons")
        }

        onPreview(ImportPreview(
            phase = ImportPhase.MERGE_COHERENCE,
            title = "Coerência",
            detail = "Mesmo nº entre prints; snap curto a segmento…",
            previewFilePath = lastPreviewPath,
            progress = 0.82f,
        ))

        // Pins with the same number across prints are combined, using the parsed addresses, and
        // then kept only if they lie on the road network.
        val merged = CoherentPinMerger.merge(aligned, osmPoints, importer.zone, parsedAddresses)
        val onRoad = OnRoadFilter.filter(merged, osmPoints, importer.zone, network)

        // Recycles the last registration preview before the final one is drawn.
        if (!lastBmp.isRecycled) lastBmp.recycle()
        val finalBmp = importer.drawCityPinsPreview(onRoad, importer.zone, "${onRoad.size} pts")
        val finalPath = ImportMosaicPreview.savePng(finalBmp, keepDir, "04_merged.png")

        onPreview(ImportPreview(
            phase = ImportPhase.MERGE_COHERENCE,
            title = "Pontos na malha",
            detail = "${onRoad.size} paradas · método $bestMethod · conf ${"%.0f".format(bestConf * 100)}%",
            previewFilePath = finalPath,
            progress = 0.92f,
            pinCount = onRoad.size,
        ))
        delay(250)

        // Cleanup runs before the empty check, so resources are released on both outcomes.
        importer.cleanup(originals, crops, finalBmp, cacheFiles)

        if (onRoad.isEmpty()) return ScreenshotImportResult.Failure("Nenhuma parada após o merge.")

        // For example, 5 stops, confidence 0.874 and one failure give "5 parada(s) · " followed by
        // the method name, then " · conf 87% · 1 falha(s)".
        val summary = buildString {
            append("${onRoad.size} parada(s) · ${bestMethod.name}")
            append(" · conf ${"%.0f".format(bestConf * 100)}%")
            if (nFail > 0) append(" · $nFail falha(s)")
        }
        android.util.Log.i("RouteImport", "SUCCESS method=$bestMethod conf=$bestConf stops=${onRoad.size}")
        return ScreenshotImportResult.Success(onRoad, bestConf, bestMethod, summary)
    }
}
