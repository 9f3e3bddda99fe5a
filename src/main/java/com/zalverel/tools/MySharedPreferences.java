package com.zalverel.tools;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.zalverel.application.AppPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The user's push and welcome-screen choices and the order ids of the store subscriptions. They
 * live in the app's one preferences file (AppPreferences), so clearing the app's data resets them;
 * the context is only taken for the callers' convenience.
 */
public class MySharedPreferences {

    private static final String KEY_PUSH = "preferences_push";
    private static final String KEY_ALL = "preferences_all";
    private static final String KEY_WELCOME_SCREEN_CONFIRM_PRESSED = "welcome_screen_confirm_pressed";
    private static final String KEY_SUBSCRIPTION_ORDER_IDS = "subscription_order_ids";

    public MySharedPreferences(Context context) {
    }

    /**
     * Whether push notifications are wanted; on until the user turns them off.
     */
    public boolean getPreferencesPush() {
        return AppPreferences.getValue(KEY_PUSH, true);
    }

    public void setPreferencesPush(boolean enabled) {
        AppPreferences.putValue(KEY_PUSH, enabled);
    }

    /**
     * Whether every push tag is checked; true until the settings say otherwise.
     */
    public boolean getPreferencesAll() {
        return AppPreferences.getValue(KEY_ALL, true);
    }

    public void setPreferencesAll(boolean all) {
        AppPreferences.putValue(KEY_ALL, all);
    }

    /**
     * True once the welcome screen's confirm button was pressed, so it is not shown again.
     */
    public boolean getPreferenceWelcomeScreenConfirmPressed() {
        return AppPreferences.getValue(KEY_WELCOME_SCREEN_CONFIRM_PRESSED, false);
    }

    public void setPreferenceWelcomeScreenConfirmPressed(boolean pressed) {
        AppPreferences.putValue(KEY_WELCOME_SCREEN_CONFIRM_PRESSED, pressed);
    }

    /**
     * Keeps the order ids of the given purchases, replacing the ones kept before; an empty or
     * null list forgets them.
     */
    public void setPreferencesSubscriptionOrderIdsFromPurchases(List<? extends Purchase> purchases) {
        Set<String> orderIds = new HashSet<>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase != null && purchase.getOrderId() != null) {
                    orderIds.add(purchase.getOrderId());
                }
            }
        }
        AppPreferences.putValue(KEY_SUBSCRIPTION_ORDER_IDS, orderIds);
    }
}
