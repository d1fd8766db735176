package br.com.obnomex.logistica.domain.packageid

/** Normaliza o texto lido (câmera ou digitado) para o ID do pacote: só dígitos. */
object PackageCodeNormalizer {
    fun fromScan(raw: String, format: String? = null): PackageCodeParseResult {
        // Whitespace anywhere is dropped, so "123 456" reads as "123456".
        val value = raw.filter { !it.isWhitespace() }
        if (value.isEmpty()) return PackageCodeParseResult.Rejected("Não foi possível ler o código.")
        // Any other character means another barcode (e.g. a label's auxiliary code), not the ID.
        if (!value.all { it in '0'..'9' }) {
            // Keep "não é ID" in this text: BarcodeFrameSelector looks for it to skip the read
            // silently.
            return PackageCodeParseResult.Rejected("Código lido não é ID de pacote.")
        }
        return PackageCodeParseResult.Ok(PackageCode(value))
    }
}
