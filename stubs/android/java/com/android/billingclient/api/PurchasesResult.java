/*
 * Stand-in for the Play Billing library (com.android.billingclient.api): the Play Store billing
 * service can't be had here. Own code written from the app's calls. The stand-in store connects
 * OK, offers no products and holds no purchases (only a test may add one to
 * BillingClient.storePurchases), so nothing is ever bought and the purchase check stays in force.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * Answer of the suspending queryPurchasesAsync (see BillingClientKt).
 */
public class PurchasesResult {

    private final BillingResult billingResult;
    private final List<Purchase> purchasesList;

    public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
        this.billingResult = billingResult;
        this.purchasesList = purchasesList;
    }

    public BillingResult getBillingResult() {
        return billingResult;
    }

    public List<Purchase> getPurchasesList() {
        return purchasesList;
    }
}
