/*
 * Stand-in for the Google Mobile Ads SDK, which can't be had here. Written from the app's own calls.
 * No ad is ever filled: every load reports a failure ("no fill") through its listener or callback,
 * posted on the main thread.
 */
package com.google.android.gms.ads;

/**
 * Told how a banner's load ended. With the stand-in only {@link #onAdFailedToLoad} is ever called.
 */
public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
