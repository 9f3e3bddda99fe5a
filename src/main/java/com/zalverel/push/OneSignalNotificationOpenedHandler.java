package com.zalverel.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.application.BaseApplication;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Handles a tapped push. Its additional data may name a post ("post_id") and/or a page ("url");
 * both are kept (read by the splash screen at start) and every listening activity is told. When no
 * activity listens, the app is started from the splash screen.
 */
public class OneSignalNotificationOpenedHandler implements OneSignal.OSNotificationOpenedHandler {

    public interface OpenedFromPushListener {
        void onOpenedFromPush(int postId, String postUrl);
    }

    private static final int DEFAULT_POST_ID = 0;

    private static final List<OpenedFromPushListener> listeners = new CopyOnWriteArrayList<>();
    private static volatile int postId = DEFAULT_POST_ID;
    private static volatile String postUrl = null;

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        OSNotification notification = result != null ? result.getNotification() : null;
        handleOpened(notification != null ? notification.getAdditionalData() : null);
    }

    /** Keeps the push's post id and URL and passes them on (on the main thread). */
    public static void handleOpened(JSONObject additionalData) {
        int id = DEFAULT_POST_ID;
        String url = null;
        if (additionalData != null) {
            id = additionalData.optInt("post_id", DEFAULT_POST_ID);
            String value = additionalData.optString("url", "");
            url = value.isEmpty() ? null : value;
        }
        postId = id;
        postUrl = url;

        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyListeners(id, url);
        } else {
            final int finalId = id;
            final String finalUrl = url;
            new Handler(Looper.getMainLooper()).post(() -> notifyListeners(finalId, finalUrl));
        }
    }

    private static void notifyListeners(int id, String url) {
        if (listeners.isEmpty()) {
            Context context = BaseApplication.getContext();
            Intent intent = new Intent(context, SplashScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        for (OpenedFromPushListener listener : listeners) {
            listener.onOpenedFromPush(id, url);
        }
    }

    public static void addListener(OpenedFromPushListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(OpenedFromPushListener listener) {
        listeners.remove(listener);
    }

    /** The post id of the last tapped push, 0 when none (or already taken). */
    public static int getPostId() {
        return postId;
    }

    /** The URL of the last tapped push, null when none (or already taken). */
    public static String getPostUrl() {
        return postUrl;
    }

    public static void postIdToDefaultValue() {
        postId = DEFAULT_POST_ID;
    }

    public static void postUrlToDefaultValue() {
        postUrl = null;
    }
}
