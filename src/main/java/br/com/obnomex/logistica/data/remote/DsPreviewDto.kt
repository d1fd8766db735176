package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * Reply of the DS config preview. The screen only keeps it in state and reads no field yet, so it
 * holds no fields and any keys the server sends are ignored.
 */
@Serializable
class DsPreviewDto
