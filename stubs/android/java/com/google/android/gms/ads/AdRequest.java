/*
 * Stand-in for the Google Mobile Ads SDK, which can't be had here. Written from the app's own calls.
 * No ad is ever filled: every load reports a failure ("no fill") through its listener or callback,
 * posted on the main thread.
 */
package com.google.android.gms.ads;

/**
 * One ad request. Carries nothing: the stand-in has no targeting.
 */
public class AdRequest {

    protected AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
