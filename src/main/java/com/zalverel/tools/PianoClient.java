package com.zalverel.tools;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hebbarskitchen.android.R;
import com.zalverel.application.AppResources;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.LoginSettings;
import com.zalverel.config.type.LoginType;
import com.zalverel.network.piano.PianoAccessListResponseForRid;
import com.zalverel.utils.SettingsUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the sign-in and access service (Piano) used by the OAUTH login types. The service is
 * reached under the site root: piano/signin, piano/access, piano/refresh and piano/signout.
 * Network calls run on a background thread; callbacks and broadcasts come on the main thread.
 */
public final class PianoClient {

    private static final String TAG = "PianoClient";

    private static PianoClient instance;

    private final OkHttpClient httpClient = new OkHttpClient();
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PianoClient() {
    }

    public static synchronized PianoClient instance() {
        if (instance == null) {
            instance = new PianoClient();
        }
        return instance;
    }

    /**
     * True when the configured login type signs in through this service.
     */
    public static boolean isEnabled() {
        LoginType type = LoginSettings.instance().type;
        return type == LoginType.OAUTH || type == LoginType.OAUTH_SUBSCRIPTION;
    }

    /**
     * Told how a sign-out ended.
     */
    public interface OAuthCallback {
        void onSuccess();

        void onFailure(OAuthException exception);
    }

    /**
     * Told how a token refresh ended. expireTime is the new token's expiry in milliseconds since
     * the epoch, or null when the service gave none.
     */
    public interface RefreshTokenCallback {
        void onFailure(OAuthException exception);

        void onSuccess(String accessToken, String refreshToken, Long expireTime);
    }

    /**
     * Signs the user in, then asks which plans the user has. Access is granted only when one of
     * them is in R.array.piano_plans_with_access, and only then are the tokens kept. The
     * result is broadcast as "updated-oauth-state" with the boolean "granted"; a failed sign-in
     * counts as not granted.
     *
     * @param automatic true when the screen starts sign-in by itself, false when the user pressed
     *                  the sign-in button; the service signs in the same way either way
     */
    public void signIn(Boolean automatic) {
        executor.execute(() -> {
            boolean granted = false;
            try {
                JsonObject tokens = post("piano/signin", new FormBody.Builder().build());
                String accessToken = string(tokens, "access_token");
                granted = hasAccess(accessToken);
                // The session is kept only with a plan, so a later start can't pass the check.
                if (granted) {
                    AuthorizeFunctions.setAuthorizationHeader(accessToken);
                    AuthorizeFunctions.setRefreshToken(string(tokens, "refresh_token"));
                    AuthorizeFunctions.setTokenExpireTime(expireTime(tokens));
                }
            } catch (IOException | OAuthException | RuntimeException e) {
                Log.w(TAG, "Sign-in failed: " + e.getMessage());
            }
            boolean result = granted;
            mainHandler.post(() -> {
                Intent intent = new Intent("updated-oauth-state");
                intent.putExtra("granted", result);
                LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);
            });
        });
    }

    /**
     * Ends the user's session at the service. The caller clears the local session on success.
     */
    public void signOut(String authorizationHeader, OAuthCallback callback) {
        executor.execute(() -> {
            try {
                post("piano/signout", new FormBody.Builder()
                        .add("access_token", authorizationHeader == null ? "" : authorizationHeader)
                        .build());
                mainHandler.post(callback::onSuccess);
            } catch (IOException | OAuthException | RuntimeException e) {
                OAuthException exception = asOAuthException(e);
                mainHandler.post(() -> callback.onFailure(exception));
            }
        });
    }

    /**
     * Trades the refresh token for new tokens. A refused token fails with the service's message
     * ("Do not permissions"); an unreachable service fails with the network error's.
     */
    public void refreshToken(String refreshToken, RefreshTokenCallback callback) {
        executor.execute(() -> {
            try {
                JsonObject tokens = post("piano/refresh", new FormBody.Builder()
                        .add("refresh_token", refreshToken == null ? "" : refreshToken)
                        .build());
                String accessToken = string(tokens, "access_token");
                String newRefreshToken = string(tokens, "refresh_token");
                Long expireTime = expireTime(tokens);
                mainHandler.post(() -> callback.onSuccess(accessToken, newRefreshToken, expireTime));
            } catch (IOException | OAuthException | RuntimeException e) {
                OAuthException exception = asOAuthException(e);
                mainHandler.post(() -> callback.onFailure(exception));
            }
        });
    }

    /**
     * True when one of the user's conversions is for a plan with access.
     */
    private boolean hasAccess(String accessToken) throws IOException, OAuthException {
        HttpUrl url = HttpUrl.get(SettingsUtils.getRootUrl() + "piano/access").newBuilder()
                .addQueryParameter("access_token", accessToken)
                .build();
        String body = execute(new Request.Builder().url(url).build());
        PianoAccessListResponseForRid access = new Gson().fromJson(body, PianoAccessListResponseForRid.class);
        if (access == null || access.getConversions() == null) {
            return false;
        }
        List<String> plans = Arrays.asList(AppResources.getStringArray(R.array.piano_plans_with_access));
        for (PianoAccessListResponseForRid.Conversion conversion : access.getConversions()) {
            if (conversion != null && conversion.getTerm() != null
                    && conversion.getTerm().getResource() != null
                    && plans.contains(conversion.getTerm().getResource().getRid())) {
                return true;
            }
        }
        return false;
    }

    private JsonObject post(String path, RequestBody form) throws IOException, OAuthException {
        String body = execute(new Request.Builder().url(SettingsUtils.getRootUrl() + path).post(form).build());
        JsonElement json = JsonParser.parseString(body.isEmpty() ? "{}" : body);
        return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    /**
     * The response body of a successful call. Any other answer fails with the body's "message",
     * or the HTTP status when it has none.
     */
    private String execute(Request request) throws IOException, OAuthException {
        try (Response response = httpClient.newCall(request).execute()) {
            String body = response.body() != null ? response.body().string() : "";
            if (!response.isSuccessful()) {
                String message = null;
                try {
                    JsonElement json = JsonParser.parseString(body);
                    if (json.isJsonObject()) {
                        message = string(json.getAsJsonObject(), "message");
                    }
                } catch (RuntimeException ignored) {
                }
                throw new OAuthException(message != null ? message : "HTTP " + response.code());
            }
            return body;
        }
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /**
     * The expiry of the tokens in milliseconds since the epoch, from "expires_in" (seconds).
     */
    private static Long expireTime(JsonObject tokens) {
        JsonElement expiresIn = tokens.get("expires_in");
        if (expiresIn == null || expiresIn.isJsonNull()) {
            return null;
        }
        return System.currentTimeMillis() + expiresIn.getAsLong() * 1000L;
    }

    private static OAuthException asOAuthException(Exception e) {
        return e instanceof OAuthException ? (OAuthException) e : new OAuthException(e.getMessage());
    }
}
