/*
 * Stand-in for the Play Billing library (com.android.billingclient.api): the Play Store billing
 * service can't be had here. Own code written from the app's calls. The stand-in store connects
 * OK, offers no products and holds no purchases (only a test may add one to
 * BillingClient.storePurchases), so nothing is ever bought and the purchase check stays in force.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * A product of the store. The stand-in store offers none, so the app never receives one.
 */
public class ProductDetails {

    private final String productId;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    ProductDetails(String productId, List<SubscriptionOfferDetails> subscriptionOfferDetails) {
        this.productId = productId;
        this.subscriptionOfferDetails = subscriptionOfferDetails == null
                ? null : new ArrayList<>(subscriptionOfferDetails);
    }

    public String getProductId() {
        return productId;
    }

    /**
     * The offers of a subscription; null for other products.
     */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
