/*
 * One confirmed code in a stored receive session, with its time, source and a position counted
 * from one.
 */
package br.com.obnomex.logistica.data.prefs

import kotlinx.serialization.Serializable

@Serializable
data class ReceiveSessionItem(
    val code: String,
    val confirmedAtEpochMs: Long,
    val source: String,
    val position: Int
)
