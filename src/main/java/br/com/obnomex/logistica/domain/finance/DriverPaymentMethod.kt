/*
 * Maps payment method strings to PIX or DINHEIRO and to display labels, and writes or reads that
 * label as a suffix on a package code.
 */
package br.com.obnomex.logistica.domain.finance

object DriverPaymentMethod {

    const val PIX = "PIX"
    const val DINHEIRO = "DINHEIRO"

    /**
     * Null, blank or unknown input becomes PIX, and " money " gives DINHEIRO.
     */
    fun normalize(raw: String?): String =
        when (raw?.trim()?.uppercase().orEmpty()) {
            "DINHEIRO", "CASH", "MONEY" -> DINHEIRO
            else -> PIX
        }

    fun label(method: String): String =
        if (normalize(method) == DINHEIRO) "Dinheiro" else "PIX"

    fun enrichPackageCode(periodLabel: String, method: String): String =
        "$periodLabel · ${label(method)}"

    fun parseFromPackageCode(packageCode: String): String =
        when {
            // Dinheiro is checked first, and no match gives an empty string, not PIX.
            packageCode.contains(" · Dinheiro", ignoreCase = true) ||
                packageCode.endsWith("Dinheiro", ignoreCase = true) -> DINHEIRO
            packageCode.contains(" · PIX", ignoreCase = true) ||
                packageCode.endsWith("PIX", ignoreCase = true) -> PIX
            else -> ""
        }
}
