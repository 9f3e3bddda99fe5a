/*
 * Stand-in for the Google Mobile Ads SDK, which can't be had here. Written from the app's own calls.
 * No ad is ever filled: every load reports a failure ("no fill") through its listener or callback,
 * posted on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A banner view. It never gets content, so it stays empty (zero height with wrap_content).
 */
public class AdView extends FrameLayout {

    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;
    private boolean loading;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Reports "no fill" to the listener on the main thread, unless the view was destroyed first.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            AdListener listener = adListener;
            if (!destroyed && listener != null) {
                listener.onAdFailedToLoad(new LoadAdError(3, "no fill", "com.google.android.gms.ads"));
            }
        });
    }

    /** True from loadAd until its answer is given. */
    public boolean isLoading() {
        return loading;
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
    }
}
