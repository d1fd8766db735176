/*
 * Holds app version info decoded with kotlinx.serialization; every property has a default, so JSON
 * missing a key decodes to that default.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AppVersionDto(
    val latestVersionCode: Int = 1,
    val latestVersionName: String = "0.1.0",
    val minVersionCode: Int = 1,
    val apkUrl: String = "",
    val message: String = "Há uma nova versão do app. Atualize para continuar usando.",
)
