/*
 * Covers the subscription paywall. With login type subscription the app starts on PayWallActivity,
 * showing the site's subscribe page, and the page's JavaScript calls drive the buy and restore
 * actions. BillingClient.storePurchases holds the purchases the store reports, and AppTest clears
 * it before each test.
 */
package com.zalverel

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.zalverel.activity.PayWallActivity
import com.zalverel.tools.AuthorizeFunctions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class PaywallTest : AppTest() {

    @Test
    fun paywallBuysNothingFromTheStoreAndSaysWhenRestoreFails() {
        val host = host { part("login_settings").addProperty("type", "subscription") }
        host.launch()
        assertTrue(host.activity is PayWallActivity)
        assertEquals(host.site.baseUrl() + "subscribe", host.page())
        // A buy click is logged under EventsTracker. With no store purchase, the user stays on the
        // paywall and is not subscribed.
        host.js("handleButton", "in_app_purchase", "monthly_subscription", "")
        assertTrue(ShadowLog.getLogsForTag("EventsTracker").any { it.msg == "subscribe_click action=in_app_purchase" })
        assertTrue(host.activity is PayWallActivity)
        assertFalse(AuthorizeFunctions.isSubscribed())
        host.js("handleButton", "restore_purchase", "", "")
        assertEquals("No purchase to restore was found.", host.toast())
    }

    @Test
    fun settingsSubscribeEntryOpensThePaywallOnceTheSubscriptionEnds() {
        // One purchased monthly_subscription, with purchaseState 1, lets the login_subscription
        // gate pass straight through.
        BillingClient.storePurchases += Purchase("""{"orderId":"o1","productIds":["monthly_subscription"],"purchaseState":1}""", "")
        val host = host { part("login_settings").addProperty("type", "login_subscription") }
        host.launch()
        host.drawer("Settings")
        host.tap("Manage subscription")
        // Manage subscription sends an intent to the Play Store subscriptions page.
        assertTrue(host.outside.last().dataString!!.startsWith("https://play.google.com/store/account/subscriptions"))
        host.back()
        // Clearing the purchases and the kept status turns the settings entry into a subscribe
        // link that opens the paywall.
        BillingClient.storePurchases.clear()
        AuthorizeFunctions.setSubscriptionStatus(false)
        host.drawer("Settings")
        host.tap("Subscribe to read everything")
        assertTrue(host.screen(), host.activity is PayWallActivity)
        assertEquals(host.site.baseUrl() + "subscribe", host.page())
    }
}
