/*
 * Holds the DS configuration screen's editable fields as raw strings, so partial input survives,
 * and parses numbers only when read, with 0 as the fallback. formulaCheck runs DsFormula.evaluate
 * against the tester counts each time it is read, and toDto turns the edited settings into a
 * DsConfigDto.
 */
package br.com.obnomex.logistica.ui.management

import br.com.obnomex.logistica.data.remote.DsConfigDto
import br.com.obnomex.logistica.data.remote.DsPreviewDto
import br.com.obnomex.logistica.domain.performance.DsFormula

// --- Estado da Tela ---

data class DsConfigUiState(
    val isLoading: Boolean = true,
    val loadError: String? = null,
    val periodMode: String = DsPeriodMode.MESES,
    val lengthText: String = "3",
    val cutoff: String = DsCutoff.ONTEM,
    val formula: String = "S / (S + F) * 100",
    // Contagens para o testador de fórmula
    val testS: String = "97",
    val testF: String = "3",
    val testH: String = "0",
    val testP: String = "0",
    val preview: DsPreviewDto? = null,
    val previewBusy: Boolean = false,
    val isBusy: Boolean = false,
    val message: String = "",
    val isError: Boolean = false
) {
    /** Avaliação da fórmula atual com as contagens do testador. */
    val formulaCheck: DsFormula.Result
        get() = DsFormula.evaluate(
            formula,
            DsFormula.Counts(
                success = testS.toIntOrNull() ?: 0,
                failed = testF.toIntOrNull() ?: 0,
                hub = testH.toIntOrNull() ?: 0,
                pending = testP.toIntOrNull() ?: 0
            )
        )

    /**
     * An empty or non-numeric lengthText such as "3a" becomes periodLength 0, and the formula is
     * trimmed. Tester counts, preview and message fields are not sent.
     */
    fun toDto(): DsConfigDto = DsConfigDto(
        periodMode = periodMode,
        periodLength = lengthText.toIntOrNull() ?: 0,
        cutoff = cutoff,
        formula = formula.trim()
    )
}
