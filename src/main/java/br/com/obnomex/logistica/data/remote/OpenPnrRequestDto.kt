/*
 * Serializable request holding a package code, a reason and a value in cents.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * Decoding input without productValueCents gives it 0.
 */
@Serializable
data class OpenPnrRequestDto(
    val packageCode: String,
    val reason: String,
    val productValueCents: Long = 0,
)
