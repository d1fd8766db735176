/*
 * Holds month rollover figures as a serializable value; decimals left out of the input stay null,
 * while counts default to zero.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class MonthRolloverDto(
    val currentDs: Double? = null,
    val dsAfterRollover: Double? = null,
    val leavingTotal: Int = 0,
    val leavingSuccess: Int = 0,
    val leavingFailed: Int = 0,
    val deltaPercentage: Double? = null,
    val leavingMonthLabel: String = ""
)
