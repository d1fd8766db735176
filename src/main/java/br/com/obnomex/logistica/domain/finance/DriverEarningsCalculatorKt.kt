@file:JvmName("DriverEarningsCalculatorKt")

package br.com.obnomex.logistica.domain.finance

import kotlinx.serialization.json.Json

/**
 * Returns recipient name and CPF, with both null when input is blank or unparsable.
 */
fun parseDeliveryMeta(json: String?): Pair<String?, String?> {
    if (json.isNullOrBlank()) return null to null
    // Any malformed or non-matching JSON is swallowed and treated like absent metadata; the
    // delivery's other keys (geo, reason, source) are skipped.
    val meta = runCatching {
        Json { ignoreUnknownKeys = true }.decodeFromString<DeliveryMeta>(json)
    }.getOrNull() ?: return null to null
    return meta.recipientName to meta.recipientCpf
}
