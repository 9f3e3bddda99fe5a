/*
 * Wraps a billing-library BillingClient for one Activity. The init block builds the client with
 * this object as its purchase listener and connects; once connected, queryPurchases gathers owned
 * in-app and subscription purchases. Query results and live purchase updates both go through
 * onPurchasesUpdated. It defers its work 100 ms on a Handler and runs it only while the app
 * lifecycle is CREATE, START or RESUME. There it acknowledges bought items, collects them in
 * purchasesList and passes the list to BillingUpdatesListener. Requests made while disconnected go
 * through executeServiceRequest, which connects first and runs the request on success.
 */
package com.zalverel.subscription

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Handler
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync
import com.zalverel.application.BaseApplication
import com.zalverel.tools.AuthorizeFunctions
import com.zalverel.tools.CommonFunctions
import com.zalverel.tools.EventsTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
class BillingManager(private val activity: Activity, private val billingUpdatesListener: BillingUpdatesListener, private val serviceConnectedListener: ServiceConnectedListener?) : PurchasesUpdatedListener {

    /**
     * Set to null only by destroy, and only when the client was ready; the other calls use safe
     * calls on it, so they do nothing once it is null.
     */
    private var billingClient: BillingClient? = null

    /**
     * Written by the startServiceConnection callbacks; executeServiceRequest reads it to decide
     * whether to run a request now or connect first.
     */
    private var isServiceConnected = false
    /**
     * handlePurchase appends to this list; onQueryPurchasesFinished clears it before replaying a
     * query result, while live updates only append, so the listener receives the accumulated list.
     */
    private val purchasesList: MutableList<Purchase> = ArrayList()

    /**
     * A no-argument Handler binds to the looper of the thread that constructs this manager; the
     * deferred update work and the list clearing run there.
     */
    private val lifeCycleHandler: Handler = Handler()
    /**
     * Holds the update runnable most recently posted; each onPurchasesUpdated call replaces it.
     */
    private lateinit var lifeCycleRunnable: Runnable

    /**
     * Starts at -1; after each setup callback it holds the response code that setup returned, OK
     * or not.
     */
    var billingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED
      private set

    var isDestroyed: Boolean = false
        private set

    /**
     * Created in init only when a ServiceConnectedListener is given; while it is null, onResume
     * and onPause register nothing.
     */
    private var billingManagerInternetBroadcastReceiver: InternetConnectionBroadcastReceiver? = null

    fun interface BillingUpdatesListener {
        fun onPurchasesUpdated(purchases: List<Purchase>)
    }

    fun interface ServiceConnectedListener {
        fun onServiceConnected()
    }

    /**
     * Runs for live updates from the billing client and for query results replayed by
     * onQueryPurchasesFinished. If the lifecycle check fails when the runnable fires, the update
     * is not reposted. A non-OK code or a null list notifies nobody.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase?>?) {
        lifeCycleRunnable = Runnable {
            if (BaseApplication.lifeCycle == BaseApplication.LifeCycle.START || BaseApplication.lifeCycle
                    == BaseApplication.LifeCycle.RESUME || BaseApplication.lifeCycle == BaseApplication.LifeCycle.CREATE) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {

                    for (purchase in purchases) {
                        // This test looks at the first purchase only: when a stored purchase id
                        // exists and is not among that purchase's ids, the first id of that
                        // purchase is tracked, and this runs once for each purchase in the list.
                        if (!purchases[0]?.skus!!.any({ it == AuthorizeFunctions.getPurchaseId()}) && AuthorizeFunctions.getPurchaseId().isNotEmpty()) {
                            EventsTracker.getTracker().trackPurchaseIdAction(purchases[0]?.skus!!.get(0));
                        }
                        handlePurchase(purchase!!)
                    }
                    billingUpdatesListener.onPurchasesUpdated(purchasesList)
                }
                lifeCycleHandler.removeCallbacks(lifeCycleRunnable)
            }

        }
        // The 100 ms delay runs the work after the current main-thread message, and only if the
        // lifecycle then allows it.
        lifeCycleHandler.postDelayed(lifeCycleRunnable,100);
    }

    /**
     * The result of the launched flow arrives later in onPurchasesUpdated. A non-OK lookup or an
     * empty product list launches nothing.
     */
    fun initiatePurchaseFlow(skuId: String, billingType: String) {
         executeServiceRequest(Runnable directInit@ {
            val queryDetailsParams: QueryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(
                    listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(skuId)
                            .setProductType(billingType)
                            .build()
                    )
                ).build()

            billingClient?.queryProductDetailsAsync(queryDetailsParams) { billingResult: BillingResult, productDetailsList: List<ProductDetails> ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    if (productDetailsList.isEmpty()) {
                        return@queryProductDetailsAsync
                    }
                    for (productIndex in productDetailsList.indices) {
                        val productDetails: ProductDetails = productDetailsList.get(productIndex)
                        // When a product has no subscription offer details, a placeholder token
                        // built from its index is used; for example, index 0 gives
                        // default_offer_token_value_0.
                        val offerToken: String = productDetails.subscriptionOfferDetails?.get(productIndex)?.offerToken ?: "default_offer_token_value_$productIndex"
                        val productDetailsParamsList = listOf(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .setOfferToken(offerToken)
                                .build()
                        )
                        val billingFlowParams: BillingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build()
                        billingClient?.launchBillingFlow(activity, billingFlowParams)
                    }
                }
            }
        })
    }

    /**
     * A client that is still connecting is neither ended nor cleared, but isDestroyed is set
     * either way.
     */
    fun destroy() {
        if (billingClient != null && billingClient!!.isReady) {
            billingClient!!.endConnection()
            billingClient = null
        }
        isDestroyed = true
    }


    /**
     * Goes through executeServiceRequest, so a disconnected client reconnects first. Exceptions
     * thrown while issuing the request are caught, and the listener then hears nothing.
     */
    fun querySkuDetailsAsync(itemType: String, id: String, listener: ProductDetailsResponseListener) {
        try {
            executeServiceRequest {
                val queryDetailsParams: QueryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(id)
                            .setProductType(BillingClient.ProductType.SUBS) // or ProductType.INAPP if it's an in-app purchase
                            .build()
                    ))
                    .build()

                billingClient?.queryProductDetailsAsync(queryDetailsParams, listener)
            }
        } catch (ex: java.lang.Exception) {

        }
    }

    /**
     * Purchases in any state, such as pending ones, are still added to the list; only PURCHASED
     * ones are acknowledged, and the acknowledge result is ignored.
     */
    private fun handlePurchase(purchase: Purchase) {
        if (!verifyValidSignature(purchase.originalJson, purchase.signature)) {
            return
        }
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            billingClient?.acknowledgePurchase(acknowledgePurchaseParams) { _ ->
            }
        }
        purchasesList.add(purchase)
    }


    /**
     * Called from the IO coroutine in queryPurchases. It returns early once destroy has cleared
     * the client. The result is replayed as an OK update so that it passes the same lifecycle
     * check and delay; a null list leaves purchasesList cleared and notifies no one.
     */
    private fun onQueryPurchasesFinished(purchasesListOutput: List<Purchase?>?) {
        if (billingClient == null) {
            return
        }
        // The list is filled and read on the main thread, so it is cleared there too.
        lifeCycleHandler.post {
            purchasesList.clear()
            if (purchasesListOutput != null) {
                onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                    purchasesListOutput)
            }
        }
    }


    private fun areSubscriptionsSupported(): Boolean {
        // A null client yields a null result, which counts as unsupported.
        val billingResult: BillingResult? = billingClient?.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        return billingResult != null && billingResult.responseCode == BillingClient.BillingResponseCode.OK
    }

    fun queryPurchases() {
        // queryPurchasesAsync here is the suspending extension, so the two queries run one after
        // the other on the IO dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            val inappResponse = billingClient?.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
            )

            // If subscriptions are unsupported, even in-app purchases are not reported.
            if (!areSubscriptionsSupported() || inappResponse == null) {
                return@launch
            }

            val subsResponse = billingClient?.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
            )

            val subscriptionsSupported = billingClient?.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)

            if (subsResponse != null && subsResponse.purchasesList != null && subscriptionsSupported != null && subscriptionsSupported.responseCode == BillingClient.BillingResponseCode.OK) {
                // The two results are merged; for example, 1 in-app and 2 subscription purchases
                // give a list of 3.
                onQueryPurchasesFinished(listOf(inappResponse.purchasesList, subsResponse.purchasesList).flatten())
            } else {
                onQueryPurchasesFinished(inappResponse.purchasesList)
            }
        }
    }

    /**
     * Does nothing when the client is null. On setup, the response code is stored after the
     * callback runs. On disconnect, executeOnFail runs before the flag is cleared.
     */
    fun startServiceConnection(executeOnSuccess: Runnable?, executeOnFail: Runnable?) {
        val client = billingClient ?: return
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true
                    executeOnSuccess?.run()
                } else {
                    executeOnFail?.run()
                }
                billingClientResponseCode = billingResult.responseCode
            }

            override fun onBillingServiceDisconnected() {
                executeOnFail?.run()
                isServiceConnected = false
            }
        })
    }

    /**
     * Every connectivity broadcast that arrives while the internet is reachable starts a
     * connection attempt; on success it notifies serviceConnectedListener.
     */
    private inner class InternetConnectionBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (CommonFunctions.hasInternet()) {
                startServiceConnection(Runnable { serviceConnectedListener?.onServiceConnected() }, null)
            }
        }
    }

    /**
     * Must be paired with onPause, which unregisters the same receiver.
     */
    fun onResume() {
        if (billingManagerInternetBroadcastReceiver != null) {
            val ifBillingManagerIntentFilter = IntentFilter()
            ifBillingManagerIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            activity.registerReceiver(billingManagerInternetBroadcastReceiver, ifBillingManagerIntentFilter)
        }
    }

    fun onPause() {
        if (billingManagerInternetBroadcastReceiver != null) {
            activity.unregisterReceiver(billingManagerInternetBroadcastReceiver)
        }
    }

    /**
     * A single connection attempt with no fail action: if setup fails, the request is dropped.
     */
    private fun executeServiceRequest(runnable: Runnable) {
        if (isServiceConnected) {
            runnable.run()
        } else { // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable, null)
        }
    }

    companion object {
        private const val TAG = "BillingManager"

        // Default value of billingClientResponseCode until BillingManager is initialized
        private const val BILLING_MANAGER_NOT_INITIALIZED = -1

        // Google play by base64 string
        private const val BASE_64_ENCODED_PUBLIC_KEY = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE"

        // Signatures are not checked; every purchase is accepted.
        private fun verifyValidSignature(signedData: String, signature: String): Boolean {
            return true
        }
    }

    /**
     * The listener is set before build, so purchase updates reach onPurchasesUpdated.
     * enablePendingPurchases lets pending purchases be delivered, and handlePurchase then keeps
     * them unacknowledged.
     */
    init {
        if (serviceConnectedListener != null) {
            billingManagerInternetBroadcastReceiver = InternetConnectionBroadcastReceiver()
        }
        val builder = BillingClient.newBuilder(activity).enablePendingPurchases()
        builder.setListener(this)
        billingClient = builder.build()
        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startServiceConnection(Runnable { queryPurchases() }, null)
    }
}
