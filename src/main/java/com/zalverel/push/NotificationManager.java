package com.zalverel.push;

import com.hebbarskitchen.android.R;
import com.onesignal.OneSignal;
import com.zalverel.application.AppPreferences;
import com.zalverel.application.AppResources;
import com.zalverel.application.BaseApplication;
import com.zalverel.tools.MySharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's side of the push service: the opened-push listener, the master switch and the topic
 * tags chosen in the push settings ("checkedTags" / "uncheckedTags" preferences). Push is handed
 * to OneSignal only when R.string.onesignal_app_id is set (BaseApplication starts it then).
 */
public final class NotificationManager {

    private NotificationManager() {
    }

    public static void setNotificationOpenedListener(
            OneSignalNotificationOpenedHandler.OpenedFromPushListener listener) {
        OneSignalNotificationOpenedHandler.addListener(listener);
    }

    /** Keeps the master switch and turns push on or off. */
    public static void toggleNotifications(boolean enabled) {
        new MySharedPreferences(BaseApplication.getContext()).setPreferencesPush(enabled);
        if (isPushConfigured()) {
            OneSignal.disablePush(!enabled);
        }
    }

    /** Sends each checked tag with the value "1" and deletes the unchecked ones. */
    public static void updateTags() {
        Set<String> checkedTags = AppPreferences.getValue("checkedTags", new HashSet<String>());
        Set<String> uncheckedTags = AppPreferences.getValue("uncheckedTags", new HashSet<String>());
        if (!isPushConfigured()) {
            return;
        }
        if (!checkedTags.isEmpty()) {
            JSONObject tags = new JSONObject();
            try {
                for (String tag : checkedTags) {
                    tags.put(tag, "1");
                }
            } catch (JSONException e) {
                return;
            }
            OneSignal.sendTags(tags);
        }
        if (!uncheckedTags.isEmpty()) {
            OneSignal.deleteTags(new ArrayList<>(uncheckedTags));
        }
    }

    private static boolean isPushConfigured() {
        String appId = AppResources.getString(R.string.onesignal_app_id);
        return appId != null && !appId.isEmpty();
    }
}
