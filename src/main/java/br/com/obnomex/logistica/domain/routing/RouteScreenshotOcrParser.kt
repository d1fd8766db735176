/*
 * Turns OCR text from route screenshots into hints for one stop and into candidate map pin
 * numbers. parse splits the text into trimmed, non-empty lines and then looks for a postal code,
 * an address, a stop number and a neighborhood, each found independently except that the
 * neighborhood search reuses the postal code. extractPinNumbers removes postal codes and count
 * phrases before it collects small numbers. Both methods share only immutable regexes, so they can
 * be called in any order.
 */
package br.com.obnomex.logistica.domain.routing

/**
 * Extrai pistas de parada a partir de texto OCR de listas de rotas.
 */
object RouteScreenshotOcrParser {

    data class ParsedStopHint(
        val stopNumber: String?,
        val address: String?,
        val postalCode: String?,
        val neighborhood: String?
    )

    private val cepRegex = Regex("""\b(\d{5})-?(\d{3})\b""")
    private val stopNumberInCircle = Regex("""\b(?:parada|stop)?\s*#?\s*(\d{1,3})\b""", RegexOption.IGNORE_CASE)
    private val stopOnlyNumber = Regex("""^\s*(\d{1,3})\s*$""")
    /** Logradouro em uma linha (sem exigir número). */
    private val streetLine = Regex(
        """(?i)^\s*((?:rua|r\.|av\.?|avenida|travessa|alameda|estrada|rodovia)\s+.+)$"""
    )
    private val streetWithNumber = Regex(
        """(?i)((?:rua|r\.|av\.?|avenida|travessa|alameda)\s+[^,\n]+?\s+\d{1,5}[A-Za-z]?)"""
    )

    fun parse(ocrText: String): ParsedStopHint {
        val lines = ocrText.lines().map { it.trim() }.filter { it.isNotEmpty() }
        val combined = lines.joinToString("\n")
        /**
         * The hyphen is dropped, so "01310-100" becomes "01310100".
         */
        val cep = cepRegex.find(combined)?.let { m -> "${m.groupValues[1]}${m.groupValues[2]}" }

        var address: String? = null
        /**
         * A street keyword followed by a house number is preferred over the per-line fallback;
         * [^,\n] keeps the match on one line and before any comma.
         */
        val streetMatch = streetWithNumber.find(combined)
        if (streetMatch != null) {
            address = streetMatch.groupValues[1].trim()
        } else {
            for (line in lines) {
                if (streetLine.containsMatchIn(line)) {
                    val m = streetLine.find(line) ?: continue
                    address = m.groupValues[1].trim()
                    break
                }
            }
        }

        /**
         * The prefix is optional, so any standalone one-to-three-digit number qualifies, and "0"
         * is rejected by the 1..999 filter.
         */
        val stopNumber = lines.asSequence()
            .mapNotNull { line ->
                stopOnlyNumber.matchEntire(line)?.groupValues?.get(1)
                    ?: stopNumberInCircle.find(line)?.groupValues?.get(1)
            }
            .firstOrNull { n -> (n.toIntOrNull() ?: 0) in 1..999 }

        /**
         * A line matched only by the postal code digits, without "CEP", becomes "" and then null;
         * "Centro, CEP 01310-100" yields "Centro".
         */
        val neighborhood = lines.firstOrNull { line ->
            line.contains("CEP", ignoreCase = true) || (cep != null && line.contains(cep.take(5)))
        }?.let { line ->
            line.substringBefore("CEP", "").trim()
                .trim(',', '-', '|')
                .takeIf { it.length in 2..40 }
        }

        return ParsedStopHint(
            stopNumber = stopNumber,
            address = address,
            postalCode = cep,
            neighborhood = neighborhood
        )
    }

    /** Números isolados (1–95) no OCR do mapa. */
    fun extractPinNumbers(ocrText: String): List<String> {
        // Removing postal codes and phrases such as "3 de 12" or "5 unidades" stops their digits
        // from being taken as pins.
        var text = ocrText
            .replace(cepRegex, " ")
            .replace(Regex("""\b\d{1,3}\s+de\s+\d{1,3}\b""", RegexOption.IGNORE_CASE), " ")
            .replace(Regex("""\b\d{1,3}\s+unidades?\b""", RegexOption.IGNORE_CASE), " ")
        // toString turns "07" into "7", so distinct merges the two, and the order of first
        // appearance is kept.
        return Regex("""\b(\d{1,3})\b""").findAll(text)
            .map { it.groupValues[1] }
            .mapNotNull { s -> s.toIntOrNull()?.takeIf { it in 1..95 }?.toString() }
            .distinct()
            .toList()
    }

    fun isLikelyMapPinNumber(n: Int): Boolean = n in 1..95
}
