package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Builds the Retrofit client for a base URL as stored in the session (without the trailing
 * slash; one is added). No interceptor: callers pass the Authorization header themselves.
 */
object ApiClientFactory {

    @OptIn(ExperimentalSerializationApi::class)
    private val json = Json {
        // Unknown keys are ignored and nulls coerce to defaults when decoding. When encoding, null
        // fields are omitted and defaults such as paymentMethod "PIX" are sent.
        ignoreUnknownKeys = true
        explicitNulls = false
        coerceInputValues = true
        encodeDefaults = true
    }

    /**
     * One client is shared by every Retrofit instance, so calling create() per request still
     * reuses its connection pool.
     */
    private val httpClient = OkHttpClient()

    fun create(baseUrl: String): LogisticaApi =
        Retrofit.Builder()
            .baseUrl(baseUrl.trim().trimEnd('/') + "/")
            .client(httpClient)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(LogisticaApi::class.java)
}
