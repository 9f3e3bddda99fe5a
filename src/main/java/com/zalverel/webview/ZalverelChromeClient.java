package com.zalverel.webview;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebChromeClient;

/**
 * The chrome client of the web endpoint screens. A screen that takes file uploads overrides
 * onShowFileChooser and starts fileChooserIntent() for a result.
 */
public class ZalverelChromeClient extends WebChromeClient {

    protected final Activity activity;
    protected final MLWebView webView;

    public ZalverelChromeClient(Activity activity, MLWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /** Picks any openable file. */
    public static Intent fileChooserIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        return intent;
    }
}
