/*
 * Fetches and caches the agency's subscription status and sends billing actions (portal link, Pix
 * charge and refresh, seat change, purchase verification) to the API at the fixed base URL from
 * SessionPrefs. getStatus saves each live answer to the per-agency cache in SessionPrefs. When the
 * device is offline or the call throws, statusFromCacheOrThrow rebuilds a response from that
 * cache. verifyPurchase also rewrites the cache after a successful verification, so a later
 * offline check sees the new state.
 */
package br.com.obnomex.logistica.data.repository

import android.content.Context
import br.com.obnomex.logistica.data.prefs.SessionPrefs
import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.data.remote.ApiClientFactory
import br.com.obnomex.logistica.data.remote.BillingPixChargeDto
import br.com.obnomex.logistica.data.remote.BillingPixChargeRequestDto
import br.com.obnomex.logistica.data.remote.BillingStatusResponseDto
import br.com.obnomex.logistica.data.remote.BillingVerifyRequestDto
import br.com.obnomex.logistica.data.remote.PlanChangeRequestDto
import br.com.obnomex.logistica.data.remote.PlanChangeResponseDto
import br.com.obnomex.logistica.util.NetworkUtils

class BillingRepository(
    private val prefs: SessionPrefs,
    private val appContext: Context,
) {
    /**
     * Returns the live status when it can get one, otherwise a cached one flagged as offline, and
     * throws only when no usable cache exists; the API address comes from prefs, not from
     * session.apiBaseUrl.
     */
    suspend fun getStatus(session: StoredSession): BillingStatusResponseDto {
        val agencyId = session.agencyId
        if (!NetworkUtils.isOnline(appContext)) {
            return statusFromCacheOrThrow(agencyId)
        }
        return try {
            val api = ApiClientFactory.create(prefs.fixedApiBaseUrl())
            val response = api.billingStatus(session.bearer)
            // The checkedAtEpochMs stamped here is what the 14-day age check in
            // statusFromCacheOrThrow measures against.
            prefs.saveBillingStatusCache(
                SessionPrefs.BillingStatusCache(
                    agencyId = agencyId,
                    required = response.required,
                    active = response.active,
                    status = response.status,
                    productId = response.productId,
                    expiresAtUtc = response.expiresAtUtc,
                    message = response.message,
                    checkedAtEpochMs = System.currentTimeMillis(),
                ),
            )
            response
        } catch (e: Exception) {
            // Any failure, HTTP errors included, falls back to the cache instead of passing the
            // server error on.
            statusFromCacheOrThrow(agencyId)
        }
    }

    private suspend fun statusFromCacheOrThrow(agencyId: String): BillingStatusResponseDto {
        // With no cache entry for this agency there is nothing to fall back on, so the caller gets
        // an exception asking for one online run.
        val cached = prefs.getBillingStatusCache(agencyId)
            ?: throw IllegalStateException(
                "Sem internet para verificar a assinatura. Conecte uma vez e abra o app.",
            )
        // Example: a cache written 15 days ago gives ageMs 1,296,000,000, which is above the
        // limit, so it is rejected; one written 13 days ago is accepted.
        val ageMs = System.currentTimeMillis() - cached.checkedAtEpochMs
        // Cache offline vale 14 dias.
        if (ageMs > 1_209_600_000L) {
            throw IllegalStateException(
                "Status de assinatura expirado no aparelho. Conecte à internet para liberar de novo.",
            )
        }
        // An active cache always shows the fixed offline notice, while an inactive one keeps the
        // stored server message unless that is blank.
        val message = when {
            cached.active -> "Modo offline — usando última verificação de assinatura."
            else -> cached.message.ifBlank { "Assinatura inativa (última verificação offline)." }
        }
        // checkoutEnabled is set to true here rather than read from the cache, and
        // fromOfflineCache marks the result as rebuilt locally.
        return BillingStatusResponseDto(
            required = cached.required,
            checkoutEnabled = true,
            active = cached.active,
            status = cached.status,
            productId = cached.productId,
            expiresAtUtc = cached.expiresAtUtc,
            message = message,
            fromOfflineCache = true,
        )
    }

    suspend fun createPortalUrl(session: StoredSession): String {
        val api = ApiClientFactory.create(prefs.fixedApiBaseUrl())
        val body = api.billingPortalToken(session.bearer)
        val base = prefs.fixedApiBaseUrl().trimEnd('/')
        // A blank path falls back to the billing page, with the token as query parameter t.
        val path = body.path.ifBlank { "/billing/?t=${body.token}" }
        // A path starting with "http" is used as it is; a relative one is joined to the base after
        // its trailing slashes are trimmed, so a base ending in "/" never produces a double slash.
        return if (path.startsWith("http")) path else base + path
    }

    suspend fun createPixCharge(session: StoredSession): BillingPixChargeDto {
        val api = ApiClientFactory.create(prefs.fixedApiBaseUrl())
        return api.billingPixCharge(
            bearer = session.bearer,
            body = BillingPixChargeRequestDto(
                idempotencyKey = "app-${System.currentTimeMillis() / 60000}",
            ),
        )
    }

    /**
     * Returns the server's reply for this paymentId unchanged, with nothing cached locally.
     */
    suspend fun refreshPixCharge(session: StoredSession, paymentId: String): BillingPixChargeDto {
        val api = ApiClientFactory.create(prefs.fixedApiBaseUrl())
        return api.billingPixRefresh(
            bearer = session.bearer,
            paymentId = paymentId,
        )
    }

    /**
     * The seat count is sent with no local range check.
     */
    suspend fun changeDriverSeats(session: StoredSession, driverSeats: Int): PlanChangeResponseDto =
        ApiClientFactory.create(prefs.fixedApiBaseUrl()).licensePlanChange(
            bearer = session.bearer,
            body = PlanChangeRequestDto(driverSeats),
        )

    suspend fun verifyPurchase(
        session: StoredSession,
        purchaseToken: String,
        productId: String,
    ): String {
        val api = ApiClientFactory.create(prefs.fixedApiBaseUrl())
        val response = api.billingVerify(
            bearer = session.bearer,
            body = BillingVerifyRequestDto(
                purchaseToken = purchaseToken,
                productId = productId,
            ),
        )
        // runCatching drops any failure of this second request, so a successful verification still
        // returns even if the cache was not updated; errors from billingVerify itself propagate.
        runCatching {
            val status = ApiClientFactory.create(prefs.fixedApiBaseUrl()).billingStatus(
                session.bearer,
            )
            prefs.saveBillingStatusCache(
                SessionPrefs.BillingStatusCache(
                    agencyId = session.agencyId,
                    required = status.required,
                    active = status.active,
                    status = status.status,
                    productId = status.productId,
                    expiresAtUtc = status.expiresAtUtc,
                    message = status.message,
                    checkedAtEpochMs = System.currentTimeMillis(),
                ),
            )
        }
        // A blank server message is replaced by a default confirmation.
        return response.message.ifBlank { "Assinatura registrada." }
    }
}
