/*
 * Serializable data holder for a package record: its code, state, current custodian, route, row
 * version and timestamps.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * Fields with null defaults may be missing when decoding and then become null; missing fields
 * without defaults make decoding fail.
 */
@Serializable
data class PackageDto(
    val id: String,
    val code: String,
    val state: String,
    val currentCustodianType: String,
    val currentCustodianId: String? = null,
    val currentCustodianDisplayName: String? = null,
    val currentRouteId: String? = null,
    val rowVersion: Long,
    val createdAtUtc: String? = null,
    val updatedAtUtc: String? = null
)
