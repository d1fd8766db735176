package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.data.remote.ApiClientFactory
import java.io.IOException
import retrofit2.HttpException

/**
 * Renova o `accessToken` usando o mesmo JWT (nao depende de e-mail/senha em runtime).
 *
 * @return novo JWT, ou `null` em falha de rede ou erro HTTP diferente de 401.
 * @throws IllegalStateException quando o servidor responde HTTP 401.
 */
suspend fun renewAccessTokenResult(session: StoredSession): String? {
    return try {
        val api = ApiClientFactory.create(session.apiBaseUrl)
        api.refreshToken(session.bearer).accessToken
    } catch (e: HttpException) {
        // Only 401 is escalated as an exception so the caller can ask for the password; other HTTP
        // codes and IOException return null, meaning retry later.
        if (e.code() == 401) {
            throw IllegalStateException(
                "Não foi possível renovar seu acesso neste aparelho. Entre com a senha.",
            )
        }
        null
    } catch (_: IOException) {
        null
    }
}
