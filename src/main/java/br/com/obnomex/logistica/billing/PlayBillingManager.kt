/*
 * Wraps the Google Play BillingClient for a single subscription product. Callers first suspend on
 * connect, then use querySubscriptionDetails to get the product and launchSubscription to open the
 * purchase flow with its first offer. The purchase outcome does not come back from that call; it
 * arrives later in onPurchasesUpdated, which forwards a purchase token, or null, to
 * onPurchaseToken. queryActivePurchases and acknowledge handle purchases that already exist.
 * Callback-style library calls are turned into suspend functions through CompletableDeferred or
 * suspendCancellableCoroutine.
 */
package br.com.obnomex.logistica.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class PlayBillingManager(
    context: Context,
    private val onPurchaseToken: (String?) -> Unit,
) : PurchasesUpdatedListener {
    /**
     * The manager registers itself as the purchases listener, so results of launchBillingFlow
     * reach onPurchasesUpdated rather than the caller of launchSubscription.
     */
    private val billingClient = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    val subscriptionProductId: String = "logistica_mensal_9899"

    /**
     * Suspends until setup finishes and returns that result unchanged, so callers must check its
     * response code. The isActive guard stops a cancelled continuation from being resumed.
     */
    suspend fun connect(): BillingResult = suspendCancellableCoroutine { cont ->
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (cont.isActive) cont.resume(billingResult)
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    suspend fun querySubscriptionDetails(): ProductDetails? {
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(subscriptionProductId)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                ),
            )
            .build()
        // Bridges the async callback into a suspend call. A non-OK response and an empty product
        // list both yield null, so callers cannot tell them apart.
        val deferred = CompletableDeferred<ProductDetails?>()
        billingClient.queryProductDetailsAsync(params) { result, list ->
            deferred.complete(if (result.responseCode == BillingClient.BillingResponseCode.OK) list.firstOrNull() else null)
        }
        return deferred.await()
    }

    fun launchSubscription(activity: Activity, details: ProductDetails): BillingResult {
        // Only the first subscription offer is used. If there is none, a built DEVELOPER_ERROR
        // result is returned and no flow is launched.
        val offerToken = details.subscriptionOfferDetails?.firstOrNull()?.offerToken
            ?: return BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.DEVELOPER_ERROR)
                .setDebugMessage("Oferta de assinatura não encontrada")
                .build()
        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(details)
                        .setOfferToken(offerToken)
                        .build(),
                ),
            )
            .build()
        // This result reports only whether the flow could start; the purchase itself is delivered
        // to onPurchasesUpdated.
        return billingClient.launchBillingFlow(activity, flowParams)
    }

    suspend fun queryActivePurchases(): List<Purchase> {
        val deferred = CompletableDeferred<List<Purchase>>()
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build(),
        ) { result, purchases ->
            deferred.complete(if (result.responseCode == BillingClient.BillingResponseCode.OK) purchases else emptyList())
        }
        return deferred.await()
    }

    fun acknowledge(purchase: Purchase, onDone: (BillingResult) -> Unit) {
        // An already acknowledged purchase returns a built OK result at once, so callers can
        // handle both paths the same way.
        if (purchase.isAcknowledged) {
            onDone(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build())
            return
        }
        billingClient.acknowledgePurchase(
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build(),
        ) { billingResult -> onDone(billingResult) }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // Any non-OK code, including the user cancelling, and a null or empty purchase list all
        // report null to the callback.
        if (result.responseCode != BillingClient.BillingResponseCode.OK || purchases.isNullOrEmpty()) {
            onPurchaseToken(null)
            return
        }
        // Takes the first purchase whose products include the subscription id; when none matches,
        // null is reported.
        val subscriptionPurchase = purchases.firstOrNull { purchase ->
            purchase.products.contains(subscriptionProductId)
        }
        onPurchaseToken(subscriptionPurchase?.purchaseToken)
    }
}
