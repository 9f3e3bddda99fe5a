/*
 * Covers the login gates chosen by login_settings.type, from password login and registration to
 * subscriptions and OAuth, plus the token helpers in AuthorizeFunctions. gate() gives each case a
 * fresh process: it closes the previous host, clears static state and shared preferences, and
 * builds a new host. It then runs before(), so stored tokens or purchases are in place, and
 * launches only after that.
 */
package com.zalverel

import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.zalverel.activity.LoginActivity
import com.zalverel.activity.OAuthActivity
import com.zalverel.activity.OAuthSubscriptionActivity
import com.zalverel.activity.PayWallActivity
import com.zalverel.activity.RegistrationActivity
import com.zalverel.application.AppPreferences
import com.zalverel.host.AppHost
import com.zalverel.tools.AuthorizeFunctions
import com.zalverel.ui.homepage.HomepageActivity
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest : AppTest() {

    /**
     * The host from the previous gate() call, closed before the next one starts.
     */
    private var last: AppHost? = null

    /** A new process started with this login type, after [before]. */
    private fun gate(type: String, before: () -> Unit = {}): AppHost {
        // Dismisses any open dialog before closing, then resets the process and clears preferences
        // so nothing carries into the next gate.
        last?.let { it.dialog?.dismiss(); it.close(); newProcess(); AppPreferences.clearSharedPreferences() }
        // before() runs after the host is built but before launch, so its setup is already in
        // place at start.
        return host { part("login_settings").addProperty("type", type) }.also { last = it; before(); it.launch() }
    }

    @Test
    fun loginIsCheckedByTheSiteAndLogoutReturnsToTheGate() {
        val host = gate("login")
        assertTrue(host.activity is LoginActivity)
        host.type("login_username", "demo")
        host.type("login_password", "wrong")
        host.tap("login_button")
        // The site refuses the wrong password, and the login screen shows the message.
        assertEquals("Incorrect password", (host.find("login_message") as TextView).text.toString())
        assertFalse(AuthorizeFunctions.isAuthorized())
        host.type("login_password", "demo1234")
        host.tap("login_button")
        assertTrue(host.screen(), host.activity is HomepageActivity)
        // A successful login stores the site's token, which starts with "tk.".
        assertTrue(AuthorizeFunctions.getAuthorizationHeader().startsWith("tk."))
        host.drawer("Settings")
        // Logging out clears the session and returns to the login gate.
        host.tap("Log out")
        assertTrue(host.screen(), host.activity is LoginActivity)
        assertFalse(AuthorizeFunctions.isAuthorized())
    }

    @Test
    fun subscriptionTypesGateUnlessSubscribedOrSignedIn() {
        val subscribed = {
            BillingClient.storePurchases += Purchase("""{"orderId":"o1","productIds":["monthly_subscription"],"purchaseState":1}""", "")
        }
        // Each row gives a login type, the setup run before launch, and the first screen expected.
        // Subscription alone shows the paywall, login_subscription needs a purchase to skip login,
        // and a stored header lets login pass.
        for ((type, before, screen) in listOf(
            Triple("subscription", {}, PayWallActivity::class.java),
            Triple("login_subscription", {}, LoginActivity::class.java),
            Triple("login_subscription", subscribed, HomepageActivity::class.java),
            Triple("login", { AuthorizeFunctions.setAuthorizationHeader("tk.kept") }, HomepageActivity::class.java)
        )) assertEquals(type, screen, gate(type, before).activity.javaClass)
    }

    @Test
    fun oauthRefreshIsRefusedAndTheServiceGrantsNoPlan() {
        for (type in listOf("oauth", "oauth_subscription")) {
            // Sets up an OAuth session with a refresh token whose expire time of 1 ms after the
            // epoch is long past.
            val host = gate(type) {
                AuthorizeFunctions.setAuthorizationHeader("pa.old")
                AuthorizeFunctions.setRefreshToken("pr.old")
                AuthorizeFunctions.setTokenExpireTime(1L)
            }
            // The subscription variant needs its login button tapped before the OAuth screen
            // checked below is reached.
            if (type == "oauth_subscription") host.tap("login_button")
            val screen = if (type == "oauth") OAuthActivity::class.java else OAuthSubscriptionActivity::class.java
            assertEquals(screen, host.activity.javaClass)
            // The refresh is refused, so no header is kept and the refresh token is left as an
            // empty string.
            assertTrue(host.screen(), host.screen().contains("no subscription that gives access"))
            assertFalse(AuthorizeFunctions.isAuthorized())
            assertEquals("", AuthorizeFunctions.getRefreshToken())
        }
    }

    @Test
    fun registrationSignsTheUserInAndCloses() {
        val host = gate("login")
        host.tap("registration")
        assertTrue(host.activity is RegistrationActivity)
        assertEquals(host.site.baseUrl() + "register", host.page())
        // The page posts its form to the site and hands the answer to the app.
        val form = FormBody.Builder().add("username", "cook").add("password", "pw").build()
        // Posts the form to the site's app/register endpoint with OkHttp, as the page would, and
        // reads the cookie and token from the JSON answer.
        val answer = JSONObject(OkHttpClient().newCall(Request.Builder().url(host.site.baseUrl() + "app/register")
            .post(form).build()).execute().body!!.string())
        // Calling handleAction login with that cookie and token signs the user in, leaves
        // registration for home and marks registration as successful.
        host.js("handleAction", "login", answer.getJSONArray("cookies").getString(0), answer.getString("token"))
        assertTrue(host.screen(), host.activity is HomepageActivity)
        assertEquals(answer.getString("token"), AuthorizeFunctions.getAuthorizationHeader())
        assertTrue(AuthorizeFunctions.isRegistrationSuccess())
    }

    @Test
    fun tokenExpiryAndLinksThatCarryTheSession() {
        // With nothing stored, the token counts as expired.
        assertTrue(AuthorizeFunctions.isTokenExpired())
        val now = System.currentTimeMillis()
        AuthorizeFunctions.setTokenExpireTime(now + 60_000)
        assertFalse(AuthorizeFunctions.isTokenExpired())
        // Adding a day to a future expiry gives now + 60 000 + 86 400 000 ms.
        AuthorizeFunctions.addDayToTokenExpireTime()
        assertEquals(now + 60_000 + 86_400_000L, AppPreferences.getValue("token_expire_time", 0L))
        AuthorizeFunctions.setTokenExpireTime(now - 1)
        assertTrue(AuthorizeFunctions.isTokenExpired())
        // From now − 1, adding a day puts the expiry about a day ahead, so it is no longer
        // expired.
        AuthorizeFunctions.addDayToTokenExpireTime()
        assertFalse(AuthorizeFunctions.isTokenExpired())

        // Links under appetizer_url get their token parameter rewritten. With no header the old
        // token is dropped while the other parameters and the fragment stay, and a link without a
        // token is unchanged.
        AppPreferences.putValue("appetizer_url", "http://site/")
        val link = "http://site/page?id=3&token=old#top"
        assertEquals("http://site/page?id=3#top", AuthorizeFunctions.updateLinkIfNeeded(link))
        assertEquals("http://site/posts", AuthorizeFunctions.updateLinkIfNeeded("http://site/posts"))
        AuthorizeFunctions.setAuthorizationHeader("tk.a b")
        // Once a header is set, it is added URL-encoded, so the space becomes %20. Links on other
        // hosts are left as they are, and null gives null.
        assertEquals("http://site/page?id=3&token=tk.a%20b#top", AuthorizeFunctions.updateLinkIfNeeded(link))
        assertEquals("http://other/?token=x", AuthorizeFunctions.updateLinkIfNeeded("http://other/?token=x"))
        assertNull(AuthorizeFunctions.updateLinkIfNeeded(null))
    }
}
