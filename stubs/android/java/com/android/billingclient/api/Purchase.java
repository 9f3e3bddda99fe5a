/*
 * Stand-in for the Play Billing library (com.android.billingclient.api): the Play Store billing
 * service can't be had here. Own code written from the app's calls. The stand-in store connects
 * OK, offers no products and holds no purchases (only a test may add one to
 * BillingClient.storePurchases), so nothing is ever bought and the purchase check stays in force.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A purchase, read from its JSON: "orderId", "productIds" (array; a single "productId" also
 * works), "purchaseToken" and "purchaseState" (a PurchaseState value; absent means
 * UNSPECIFIED_STATE).
 */
public class Purchase {

    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final ArrayList<String> productIds = new ArrayList<>();
    private final String purchaseToken;
    private final int purchaseState;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        JSONObject json = new JSONObject(originalJson);
        orderId = json.optString("orderId", null);
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                productIds.add(ids.getString(i));
            }
        } else if (json.has("productId")) {
            productIds.add(json.getString("productId"));
        }
        purchaseToken = json.optString("purchaseToken", null);
        int state = json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
        purchaseState = state == PurchaseState.PURCHASED || state == PurchaseState.PENDING
                ? state : PurchaseState.UNSPECIFIED_STATE;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(productIds);
    }

    public List<String> getProducts() {
        return new ArrayList<>(productIds);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}
