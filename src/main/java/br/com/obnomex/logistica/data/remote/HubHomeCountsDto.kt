/*
 * Four serializable integer counts; fields absent from decoded input default to zero.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class HubHomeCountsDto(
    val atAgency: Int = 0,
    val withDrivers: Int = 0,
    val deliveredToday: Int = 0,
    val pending: Int = 0,
)
