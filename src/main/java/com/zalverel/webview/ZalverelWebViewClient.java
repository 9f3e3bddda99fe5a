package com.zalverel.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalverel.listener.ArticleLoadHandlingListener;
import com.zalverel.listener.LoadUrlErrorListener;
import com.zalverel.listener.NativeFunctionsListener;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.ui.article.ArticleActivity;
import com.zalverel.ui.article.ArticleOptions;
import com.zalverel.utils.LinkUtil;
import com.zalverel.utils.SettingsUtils;

/**
 * The app's WebViewClient. Reports load events to the ArticleLoadHandlingListener and load
 * results to the LoadUrlErrorListener (each when given), and handles followed links: a post of
 * the site opens the native article, other web links open in a WebActivity when the view allows
 * it (else in place), any other scheme goes to the system.
 */
public class ZalverelWebViewClient extends WebViewClient {

    private final Activity activity;
    protected final MLWebView webView;
    private final ArticleLoadHandlingListener loadHandlingListener;
    private final NativeFunctionsListener nativeFunctionsListener;
    private final LoadUrlErrorListener loadUrlErrorListener;
    /** Set by an error of the page being loaded, so its onPageFinished is not a success. */
    private boolean errorSeen = false;

    public ZalverelWebViewClient(Activity activity, MLWebView webView,
                                 ArticleLoadHandlingListener loadHandlingListener,
                                 NativeFunctionsListener nativeFunctionsListener,
                                 LoadUrlErrorListener loadUrlErrorListener) {
        this.activity = activity;
        this.webView = webView;
        this.loadHandlingListener = loadHandlingListener;
        this.nativeFunctionsListener = nativeFunctionsListener;
        this.loadUrlErrorListener = loadUrlErrorListener;
    }

    /** The listener the page's JS bridge reports to (see MLWebView.setup). */
    public NativeFunctionsListener getNativeFunctionsListener() {
        return nativeFunctionsListener;
    }

    /** The activity, or the WebView's own context when there is none. */
    protected Context getContext() {
        return activity != null ? activity : webView.getContext();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        errorSeen = false;
        if (loadHandlingListener != null) {
            loadHandlingListener.onLinkLoadStarted();
            loadHandlingListener.onUrlHandlingStarted();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.onPageLoaded();
        if (loadHandlingListener != null) {
            loadHandlingListener.onArticleLoadFinished();
            loadHandlingListener.onArticleLoaded();
            loadHandlingListener.onLinkLoadFinished();
            loadHandlingListener.onUrlHandlingFinished();
        }
        if (loadUrlErrorListener != null && !errorSeen) {
            loadUrlErrorListener.onLoadSuccessful();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            CharSequence description = error.getDescription();
            onMainFrameError(description != null ? description.toString() : "");
        }
    }

    /** Before API 23 this one is called, for the main frame only. */
    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onMainFrameError(description != null ? description : "");
        }
    }

    /**
     * Offline: the reason is recorded and the kept copy is asked for (onAnotherError). Online: a
     * load error.
     */
    private void onMainFrameError(String description) {
        errorSeen = true;
        if (loadUrlErrorListener == null) {
            return;
        }
        if (!CommonFunctions.hasInternet()) {
            loadUrlErrorListener.onInternetError(description);
            loadUrlErrorListener.onAnotherError();
        } else {
            loadUrlErrorListener.onLoadError(description);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                    WebResourceResponse errorResponse) {
        if (!request.isForMainFrame()) {
            return;
        }
        errorSeen = true;
        if (loadUrlErrorListener == null) {
            return;
        }
        int code = errorResponse.getStatusCode();
        if (code == 401 || code == 403) {
            loadUrlErrorListener.onAuthorizationError(request.getUrl().toString());
        } else {
            loadUrlErrorListener.onLoadError("HTTP " + code);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || webView.isFirstUrlPending()) {
            return false;
        }
        int postId = sitePostId(url);
        if (postId > 0) {
            ArticleActivity.startActivity(getContext(), new ArticleOptions(postId, ""));
            return true;
        }
        if (isWebLink(url)) {
            if (webView.isAllowOpenBrowserActivity()) {
                LinkUtil.openInNativeBrowser(getContext(), url, "");
                return true;
            }
            return false;
        }
        // mailto:, tel:, intent: and the like: the WebView can't show them.
        LinkUtil.openInBrowser(getContext(), url);
        return true;
    }

    protected static boolean isWebLink(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /** The id of a link to one of the site's posts ("<root>post?id=12"), else 0. */
    protected static int sitePostId(String url) {
        String root = SettingsUtils.getRootUrl();
        if (root == null || !url.startsWith(root + "post?")) {
            return 0;
        }
        try {
            String id = Uri.parse(url).getQueryParameter("id");
            return id != null ? Integer.parseInt(id) : 0;
        } catch (NumberFormatException | UnsupportedOperationException e) {
            return 0;
        }
    }
}
