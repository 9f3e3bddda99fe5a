/*
 * Stand-in for the Google Mobile Ads SDK, which can't be had here. Written from the app's own calls.
 * No ad is ever filled: every load reports a failure ("no fill") through its listener or callback,
 * posted on the main thread.
 */
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * A loaded full-screen ad. The stand-in never loads one, so no instance is ever handed out.
 */
public abstract class AdManagerInterstitialAd {

    /**
     * Reports "no fill" to the callback on the main thread.
     */
    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onAdFailedToLoad(new LoadAdError(3, "no fill", "com.google.android.gms.ads")));
    }

    public abstract FullScreenContentCallback getFullScreenContentCallback();

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
