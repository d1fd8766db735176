package br.com.obnomex.logistica.domain.packageid

/** Resultado da leitura de um código. */
sealed class PackageCodeParseResult {
    /**
     * Ok always holds a non-empty code made of digits only.
     */
    data class Ok(val code: PackageCode) : PackageCodeParseResult()
    data class Rejected(val reason: String) : PackageCodeParseResult()
}
