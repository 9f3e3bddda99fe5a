/*
 * Stand-in for the Play Billing library (com.android.billingclient.api): the Play Store billing
 * service can't be had here. Own code written from the app's calls. The stand-in store connects
 * OK, offers no products and holds no purchases (only a test may add one to
 * BillingClient.storePurchases), so nothing is ever bought and the purchase check stays in force.
 */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {

    private final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }
}
