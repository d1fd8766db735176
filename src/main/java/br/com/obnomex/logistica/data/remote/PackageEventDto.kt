/*
 * Carries one serializable package state-change event: old and new state, acting user and
 * operation.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * Fields given null defaults may be missing from the input; the rest are required when decoding.
 */
@Serializable
data class PackageEventDto(
    val id: String,
    val packageId: String,
    val packageCode: String,
    val eventType: String,
    val previousState: String? = null,
    val newState: String,
    val actorUserId: String,
    val operationId: String,
    val createdAtUtc: String? = null,
    val metadataJson: String? = null,
    val driverIdAtDelivery: String? = null
)
