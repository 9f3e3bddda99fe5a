/*
 * Stand-in for the Consent SDK (com.google.ads.consent), which is not served here. Written from the
 * app's own calls. Its service has no location lookup and no consent form: the info update is
 * reported as failed, the location is not in the EEA, and a form never loads.
 */
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The consent state for the app. One instance per process.
 */
public class ConsentInformation {

    private static ConsentInformation instance;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /**
     * Reports a failure on the main thread: there is no consent service to ask.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onFailedToUpdateConsentInfo("consent service not available"));
    }

    /**
     * There is no location service, so the request is never treated as coming from the EEA.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return false;
    }
}
