package com.zalverel.tools;

import android.net.Uri;

import com.zalverel.application.AppPreferences;
import com.zalverel.utils.SettingsUtils;

/**
 * The user's session, kept in AppPreferences: the authorization header (the site's or the
 * sign-in service's access token), the refresh token and its expiry, the subscription state and
 * purchase id, the registration state and the comments headers.
 */
public final class AuthorizeFunctions {

    private static final String KEY_AUTHORIZATION_HEADER = "authorization_header";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_TOKEN_EXPIRE_TIME = "token_expire_time";
    private static final String KEY_SUBSCRIPTION_STATUS = "subscription_status";
    private static final String KEY_PURCHASE_ID = "purchase_id";
    private static final String KEY_REGISTRATION_STATE = "registration_state";
    private static final String KEY_COMMENTS_HEADERS = "comments_headers";

    /** The query parameter that hands the session to site pages. */
    private static final String TOKEN_PARAMETER = "token";

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private AuthorizeFunctions() {
    }

    /**
     * True when an authorization header is kept, whatever its expiry.
     */
    public static boolean isAuthorized() {
        return !getAuthorizationHeader().isEmpty();
    }

    /**
     * The kept authorization header, or "" when signed out.
     */
    public static String getAuthorizationHeader() {
        return AppPreferences.getValue(KEY_AUTHORIZATION_HEADER, "");
    }

    /**
     * A null or empty header signs the user out.
     */
    public static void setAuthorizationHeader(String header) {
        AppPreferences.putValue(KEY_AUTHORIZATION_HEADER, header == null ? "" : header);
    }

    public static String getRefreshToken() {
        return AppPreferences.getValue(KEY_REFRESH_TOKEN, "");
    }

    public static void setRefreshToken(String refreshToken) {
        AppPreferences.putValue(KEY_REFRESH_TOKEN, refreshToken == null ? "" : refreshToken);
    }

    /**
     * The access token's expiry in milliseconds since the epoch; null forgets it.
     */
    public static void setTokenExpireTime(Long expireTime) {
        if (expireTime == null) {
            AppPreferences.remove(KEY_TOKEN_EXPIRE_TIME);
        } else {
            AppPreferences.putValue(KEY_TOKEN_EXPIRE_TIME, expireTime);
        }
    }

    /**
     * True once the expiry has passed, or when none is kept.
     */
    public static boolean isTokenExpired() {
        long expireTime = AppPreferences.getValue(KEY_TOKEN_EXPIRE_TIME, 0L);
        return expireTime <= System.currentTimeMillis();
    }

    /**
     * Used when a refresh could not reach the service: the token is trusted for one more day
     * from now (or from its expiry, when that is later), so the next start tries again.
     */
    public static void addDayToTokenExpireTime() {
        long expireTime = AppPreferences.getValue(KEY_TOKEN_EXPIRE_TIME, 0L);
        setTokenExpireTime(Math.max(expireTime, System.currentTimeMillis()) + DAY_MS);
    }

    /**
     * Asks the sign-in service for a new access token with the kept refresh token. The callback
     * runs on the main thread; the caller keeps the new tokens.
     */
    public static void refreshToken(PianoClient.RefreshTokenCallback callback) {
        PianoClient.instance().refreshToken(getRefreshToken(), callback);
    }

    public static boolean isSubscribed() {
        return AppPreferences.getValue(KEY_SUBSCRIPTION_STATUS, false);
    }

    public static void setSubscriptionStatus(boolean subscribed) {
        AppPreferences.putValue(KEY_SUBSCRIPTION_STATUS, subscribed);
    }

    /**
     * The product id of the kept subscription, or "".
     */
    public static String getPurchaseId() {
        return AppPreferences.getValue(KEY_PURCHASE_ID, "");
    }

    public static void setPurchaseId(String purchaseId) {
        AppPreferences.putValue(KEY_PURCHASE_ID, purchaseId == null ? "" : purchaseId);
    }

    /**
     * True once the registration page has signed the user in.
     */
    public static boolean isRegistrationSuccess() {
        return AppPreferences.getValue(KEY_REGISTRATION_STATE, false);
    }

    public static void setRegistrationState(boolean registered) {
        AppPreferences.putValue(KEY_REGISTRATION_STATE, registered);
    }

    /**
     * The headers the comments page handed over (JS bridge setMLCommenter), or "".
     */
    public static String getCommentsHeaders() {
        return AppPreferences.getValue(KEY_COMMENTS_HEADERS, "");
    }

    public static void setCommentsHeaders(String headers) {
        AppPreferences.putValue(KEY_COMMENTS_HEADERS, headers == null ? "" : headers);
    }

    /**
     * Hands the session to the site's pages: a URL under the site root gets the access token as
     * its "token" query parameter while authorized (replacing an older one), and loses a left-over
     * one when signed out. Other URLs, and null, come back unchanged.
     * For example "https://site/posts" becomes "https://site/posts?token=abc".
     */
    public static String updateLinkIfNeeded(String url) {
        if (url == null || !url.startsWith(SettingsUtils.getRootUrl())) {
            return url;
        }
        Uri uri = Uri.parse(url);
        boolean authorized = isAuthorized();
        if (!authorized && uri.getQueryParameter(TOKEN_PARAMETER) == null) {
            return url;
        }
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (name.equals(TOKEN_PARAMETER)) continue;
            for (String value : uri.getQueryParameters(name)) {
                builder.appendQueryParameter(name, value);
            }
        }
        if (authorized) {
            builder.appendQueryParameter(TOKEN_PARAMETER, getAuthorizationHeader());
        }
        return builder.build().toString();
    }

    /**
     * Clears the session: tokens, expiry, registration state and comments headers. The
     * subscription state stays, since it comes from the store account, not the sign-in.
     */
    public static void authorizationLogout() {
        setAuthorizationHeader("");
        setRefreshToken("");
        setTokenExpireTime(null);
        setRegistrationState(false);
        setCommentsHeaders("");
    }

    /**
     * Clears the session and tells the open screens ("updated-auth-state"), so they reload.
     */
    public static void authorizationLogoutCompleteProcess() {
        authorizationLogout();
        CommonFunctions.updatingLoadedPages();
    }
}
