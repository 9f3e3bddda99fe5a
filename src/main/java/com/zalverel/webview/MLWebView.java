package com.zalverel.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalverel.listener.NativeFunctionsListener;
import com.zalverel.webview.interfaces.NativeFunctionsInterface;

/**
 * The app's WebView: setup() turns on what site pages need and adds the JS bridge
 * (NativeFunctionsInterface, "nativeFunctions") through which pages reach the app.
 */
public class MLWebView extends WebView {

    /**
     * With this set, a page the app loads is shown in place until it has finished loading; only
     * navigations after that go through the client's link handling.
     */
    private boolean ignoreFirstUrl = false;
    /** True until the first page has finished loading (see ignoreFirstUrl). */
    private boolean firstUrlPending = true;
    /** Lets ZalverelWebViewClient open other web links in a new WebActivity instead of in place. */
    private boolean allowOpenBrowserActivity = false;

    public MLWebView(Context context) {
        super(context);
    }

    public MLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MLWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Enables JavaScript and DOM storage, sets the client and registers the JS bridge. The bridge
     * reports to the client's NativeFunctionsListener (a ZalverelWebViewClient's, else none) and
     * starts screens from the activity, or from this view's context when it is null.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    public void setup(Activity activity, WebViewClient client) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(client);

        NativeFunctionsListener listener = client instanceof ZalverelWebViewClient
                ? ((ZalverelWebViewClient) client).getNativeFunctionsListener()
                : null;
        Context context = activity != null ? activity : getContext();
        addJavascriptInterface(new NativeFunctionsInterface(this, context, listener),
                NativeFunctionsInterface.INTERFACE_NAME);
    }

    public boolean isIgnoreFirstUrl() {
        return ignoreFirstUrl;
    }

    /** Setting it (again) makes the next page the app loads the "first" one. */
    public void setIgnoreFirstUrl(boolean ignoreFirstUrl) {
        this.ignoreFirstUrl = ignoreFirstUrl;
        this.firstUrlPending = true;
    }

    public boolean isAllowOpenBrowserActivity() {
        return allowOpenBrowserActivity;
    }

    public void setAllowOpenBrowserActivity(boolean allowOpenBrowserActivity) {
        this.allowOpenBrowserActivity = allowOpenBrowserActivity;
    }

    /**
     * loadDataWithBaseURL for content shown in place of a site page, such as a kept offline copy.
     * With asFirstUrl the content counts as the first page again, so (with ignoreFirstUrl) its own
     * load is never taken for a link the user followed.
     */
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
                                    String historyUrl, boolean asFirstUrl) {
        if (asFirstUrl) {
            firstUrlPending = true;
        }
        loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /** True while the first page is still loading and ignoreFirstUrl is set. */
    boolean isFirstUrlPending() {
        return ignoreFirstUrl && firstUrlPending;
    }

    /** Called by the client when a page has finished loading. */
    void onPageLoaded() {
        firstUrlPending = false;
    }
}
