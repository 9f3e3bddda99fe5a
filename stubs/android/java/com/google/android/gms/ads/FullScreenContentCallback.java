/*
 * Stand-in for the Google Mobile Ads SDK, which can't be had here. Written from the app's own calls.
 * No ad is ever filled: every load reports a failure ("no fill") through its listener or callback,
 * posted on the main thread.
 */
package com.google.android.gms.ads;

/**
 * Told when a full-screen ad is shown and dismissed. Never called by the stand-in, which shows none.
 */
public class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
