/*
 * Stand-in for the Google Mobile Ads SDK, which can't be had here. Written from the app's own calls.
 * No ad is ever filled: every load reports a failure ("no fill") through its listener or callback,
 * posted on the main thread.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view a native ad is drawn into. Never filled by the stand-in, so it stays empty (zero
 * height with wrap_content).
 */
public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }
}
