@file:JvmName("DriverEarningsCalculatorKt")

package br.com.obnomex.logistica.domain.finance

import kotlinx.serialization.json.Json

/**
 * Returns recipient name and CPF, with both null when input is blank or unparsable.
 */
fun parseDeliveryMeta(json: String?): Pair<String?, String?> {
    if (json.isNullOrBlank()) return null to null
    // Any malformed or non-matching JSON is swallowed and treated like absent metadata.
    val meta = runCatching {
        Json.decodeFromString<DeliveryMeta>(json)
    }.getOrNull() ?: return null to null
    return meta.recipientName to meta.recipientCpf
}
