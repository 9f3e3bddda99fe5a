/*
 * Stand-in for the Play Billing library's Kotlin extension (billing-ktx): the Play Store billing
 * service can't be had here. Own code written from the app's calls (see BillingClient.java).
 */
package com.android.billingclient.api

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Suspends until the store answers the purchases query.
 */
suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams): PurchasesResult =
    suspendCoroutine { continuation ->
        queryPurchasesAsync(params) { billingResult, purchases ->
            continuation.resume(PurchasesResult(billingResult, purchases))
        }
    }
