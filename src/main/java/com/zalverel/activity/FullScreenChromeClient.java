/*
 * Attaches the page's full-screen view to the activity's decor view, hides the status and
 * navigation bars, and restores both when full screen ends. customView and customViewCallback hold
 * the single active full-screen view: onShowCustomView sets them and onHideCustomView clears them,
 * so shows and hides alternate. The listener is optional, can be set at any time, and is told
 * after each change.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Shows a page's full-screen content (e.g. a video) over the whole activity and tells the
 * listener when it comes and goes.
 */
public class FullScreenChromeClient extends WebChromeClient {

    /**
     * Each callback runs after the view has been added or removed and the system bars have been
     * changed.
     */
    public interface FullScreenListener {
        void onFullScreenShown();

        void onFullScreenHidden();
    }

    private final Activity activity;
    private final WebView webView;
    private FullScreenListener fullScreenListener;
    private View customView;
    private CustomViewCallback customViewCallback;
    /**
     * Saved when full screen starts and put back when it ends, so the bars return to the state the
     * activity had.
     */
    private int originalSystemUiVisibility;

    public FullScreenChromeClient(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void setFullScreenListener(FullScreenListener fullScreenListener) {
        this.fullScreenListener = fullScreenListener;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (customView != null) {
            // Already showing one: the new one is refused.
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // Added to the decor view with MATCH_PARENT on both axes, the view covers the toolbar and
        // the content as well as the WebView.
        decorView.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        originalSystemUiVisibility = decorView.getSystemUiVisibility();
        // With immersive sticky, a swipe shows the bars briefly without leaving full screen.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        if (fullScreenListener != null) {
            fullScreenListener.onFullScreenShown();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onHideCustomView() {
        // A hide with no shown view does nothing, so repeated calls have no effect.
        if (customView == null) {
            return;
        }
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.removeView(customView);
        decorView.setSystemUiVisibility(originalSystemUiVisibility);
        customView = null;
        // Tells the WebView its custom view is gone. The callback is then cleared, so it cannot be
        // called twice.
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
        // Hands focus back to the WebView once the custom view is removed.
        webView.requestFocus();
        if (fullScreenListener != null) {
            fullScreenListener.onFullScreenHidden();
        }
    }
}
