/*
 * Models one package's delivery context as a serializable record; only package id, code and state
 * must be present.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * The null defaults make the other fields optional when decoding, and the delivery metadata stays
 * an unparsed JSON string.
 */
@Serializable
data class PackageDeliveryContextDto(
    val packageId: String,
    val packageCode: String,
    val state: String,
    val driverId: String? = null,
    val driverName: String? = null,
    val deliveredAtUtc: String? = null,
    val deliveryMetadataJson: String? = null,
    val pnrId: String? = null,
    val pnrStatus: String? = null
)
