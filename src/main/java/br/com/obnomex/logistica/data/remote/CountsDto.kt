package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * Reply of GET api/packages/counts. Nothing in the app reads it yet, so it holds no fields and
 * any keys the server sends are ignored.
 */
@Serializable
class CountsDto
