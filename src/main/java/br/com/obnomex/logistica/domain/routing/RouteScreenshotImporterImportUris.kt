/*
 * Imports route screenshots on the IO dispatcher, one print at a time. Each URI is copied to
 * cache, decoded and read by text recognition. Its pins are then detected, a street skeleton is
 * extracted, and the print is registered against street data fetched for the zone around a seed
 * point. Each decoded print yields one StopPoint and several preview bitmaps. At the end, one
 * final preview goes to onPreview and a Success with a summary is returned, or a Failure if no
 * print decoded. The finally block releases every bitmap and temp file whatever the outcome.
 */
package br.com.obnomex.logistica.domain.routing

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Another version of the import body, written against other shapes of StopPoint, ImportPreview and
 * ScreenshotImportResult; RouteScreenshotImporter.importUris runs [ImportUrisBody] instead.
 */
suspend fun RouteScreenshotImporter.importUris(
    context: Context,
    uris: List<Uri>,
    onPreview: suspend (ImportPreview) -> Unit = {}
): ScreenshotImportResult = withContext(Dispatchers.IO) {
    val puzzlePipeline = PrintPuzzlePipeline
    val puzzleExtractor = StreetTopologyExtractor
    val allStops = mutableListOf<StopPoint>()
    val warnings = mutableListOf<String>()
    // Holds the 1-based numbers of prints rejected with a non-blank reason. The reason texts go to
    // registeredMapSummary.
    val warningRegistrationReason = mutableListOf<String>()
    val warningDecodeFailure = mutableListOf<String>()
    val registeredMapSummary = mutableListOf<String>()
    var ocrTokensTotal = 0
    var autoRegisteredCount = 0
    var requiresManualRegistration = false

    // These lists track everything cleanup must release. cityPreview stays null when the loop
    // produces no stop.
    val tempFiles = mutableListOf<File>()
    val fullImages = mutableListOf<Bitmap>()
    val cropImages = mutableListOf<Bitmap>()
    var cityPreview: Bitmap? = null

    try {
        for ((idx, uri) in uris.withIndex()) {
            // Print numbers in messages are 1-based, so the first URI is "Print 1".
            val printIndex = idx + 1
            val file = copyUriToCache(context, uri, idx)
            // A print that cannot be copied only adds a warning. It has no bucket of its own,
            // unlike decode failures.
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
            // Blank blocks are dropped, so they are neither parsed nor counted in ocrTokensTotal.
            val textLines = visionResult.textBlocks
                .map { it.text }
                .filter { it.isNotBlank() }

            val hint = RouteScreenshotOcrParser.parse(
                cachePath = file.absolutePath,
                textHints = textLines
            )

            // This counts text lines, not words.
            ocrTokensTotal += textLines.size
            val streetLabels = StreetFingerprint.extractStreetLabels(visionResult, full.width, full.height)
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
            // tipsByStop keeps only candidates with an id, and when two share an id, toMap keeps
            // the last one.
            val controls = buildControlPoints(tipsByStop, streetLabels, hint)
            val (seed, seedSource) = resolveSeed(streetLabels, streetNames, controls)

            // With no seed, both fetches are skipped, so the topology is null and roadPoints is
            // empty.
            val osmTopology = seed?.let {
                OsmStreetTopology.fetchForZone(context, zone, it.first, it.second)
            }
            val roadPoints = seed?.let {
                OsmStreetSnapper.fetchRoadPoints(context, zone, it.first, it.second)
            } ?: emptyList()

            val printRegistration = registerPrint(
                controls, skeletonLattice, osmTopology, roadPoints, seed, seedSource, printIndex
            )
            // A single rejected print sets the manual-adjustment flag for the whole import.
            if (printRegistration.accepted) autoRegisteredCount++ else requiresManualRegistration = true
            if (!printRegistration.accepted && !printRegistration.reason.isNullOrBlank()) {
                warningRegistrationReason.add(printIndex.toString())
            }

            val pinCrops = puzzlePipeline.buildPinCropsFromCandidates(full, pipelineCandidates)
            val topologyPreview = drawTopologyPreview(full, skeletonLattice, pipelineCandidates)

            // fullImages gets two entries per print, the decoded image and then its topology
            // overlay.
            fullImages.add(topologyPreview)
            cropImages.addAll(pinCrops)

            val canMap = printRegistration.accepted
            val mapMsg = if (canMap) {
                when (printRegistration.method) {
                    RegistrationMethod.TOPOLOGY_MATCH -> "registrada (topologia+zona)"
                    else -> "registrada"
                }
            } else {
                // A rejected print adds two summary lines, one with the reason and then "P<n>:
                // manual necessária".
                registeredMapSummary.add("$printIndex: ${printRegistration.reason ?: "Manual registration required"}")
                "manual necessária"
            }
            registeredMapSummary.add("P$printIndex: $mapMsg")

            // One stop is added per decoded print, accepted or not. Its coordinates come from the
            // index, for example idx 2 gives latitude 0.513 and longitude 0.518.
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

        if (allStops.isEmpty()) {
            // This is reached only when uris is empty or every print failed to copy or decode. The
            // finally block still runs.
            return@withContext ScreenshotImportResult.Failure("coordination", "Nenhum pino referenciado")
        }

        // The bitmap is kept in cityPreview so cleanup releases it.
        val cityPins = drawCityPinsPreview(allStops, zone, "${allStops.size} paradas")
        cityPreview = cityPins

        // onPreview is called once, after all prints, with the city map ahead of the print images.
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

        // For example, 2 stops with 1 accepted give "Mapa das redes (2 pinos) | 1 auto-registered
        // | ajuste manual necessário".
        val summary = buildString {
            append("Mapa das redes (${allStops.size} pinos)")
            append(" | $autoRegisteredCount auto-registered")
            if (requiresManualRegistration) append(" | ajuste manual necessário")
            if (warnings.isNotEmpty()) append(" | ${warnings.joinToString()}")
            if (warningDecodeFailure.isNotEmpty()) append(" | bucket decode: ${warningDecodeFailure.joinToString()}")
            if (warningRegistrationReason.isNotEmpty()) append(" | registro rejeitado: ${warningRegistrationReason.joinToString()}")
        }
        // For a single print, the three preview images are the decoded print, its topology overlay
        // and the first pin crop.
        ScreenshotImportResult.Success(
            stopsAppended = allStops.size,
            summary = summary,
            previewImages = (fullImages + cropImages).take(3).toList(),
            csvFieldsByUri = emptyMap(),
            addressPreviews = emptyList()
        )
    } finally {
        // This runs on success, on the Failure return and when an exception is thrown.
        cleanup(fullImages, cropImages, cityPreview, tempFiles)
    }
}
