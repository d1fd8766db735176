package br.com.obnomex.logistica.domain.routing

/**
 * Resultado da análise de prints.
 */
sealed class ScreenshotImportResult {

    /**
     * Confidence carries no enforced range here.
     */
    data class Success(
        val stops: List<StopPoint>,
        val confidence: Double,
        val method: RegistrationMethod,
        val message: String
    ) : ScreenshotImportResult()

    /**
     * Pins numerados detectados na imagem; exige âncoras manuais.
     */
    data class RequiresManualAnchors(
        val detectedPins: List<DetectedPin>,
        val reason: String,
        val message: String = reason
    ) : ScreenshotImportResult()

    /**
     * This case carries only a reason, with no partial stops or pins.
     */
    data class Failure(val reason: String) : ScreenshotImportResult()
}
