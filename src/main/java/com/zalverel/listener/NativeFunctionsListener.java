package com.zalverel.listener;

/**
 * What a site page asks of the screen that shows it, through the JS bridge
 * (NativeFunctionsInterface). Java, so that the 3-argument onHandleAction accepts both the
 * bridge's nullable-element array and the Kotlin adapter's non-null-element array.
 */
public interface NativeFunctionsListener {

    void onHandleAction(String action, String value);

    /**
     * The page's action with the cookies to set and the session token (e.g. "login" after
     * registration).
     */
    void onHandleAction(String action, String[] cookies, String token);

    /** A page button the bridge does not handle itself, e.g. "close_screen", "restore_purchase". */
    void onHandleButton(String action);

    void onHandleSubscriptionButton(String subscriptionId, boolean registration);
}
