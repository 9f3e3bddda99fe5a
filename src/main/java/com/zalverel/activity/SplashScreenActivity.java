/*
 * Starts the app by showing a splash with a spinner and loading the remote config when it is not
 * yet loaded. It then chooses a welcome page, a login screen, a paywall or the homepage.
 * handleLoginAction makes that choice from the LoginSettings type and the authorized and
 * subscribed flags. It runs again after config loading, after each billing update, after a token
 * refresh and after the welcome screen returns. Push and deep-link data from OneSignal and the
 * intent are kept as intent extras, which loadHomepage hands to HomepageActivity before finishing
 * the splash.
 */
package com.zalverel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.billingclient.api.Purchase;
import com.hebbarskitchen.android.R;
import com.zalverel.application.AppPreferences;
import com.zalverel.application.AppResources;
import com.zalverel.config.Config;
import com.zalverel.config.LoginSettings;
import com.zalverel.config.type.LoginType;
import com.zalverel.interfaces.AllDataLoadingCallback;
import com.zalverel.push.NotificationManager;
import com.zalverel.push.OneSignalNotificationOpenedHandler;
import com.zalverel.subscription.BillingManager;
import com.zalverel.tasks.ConfigLoadingTask;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.OAuthException;
import com.zalverel.tools.PianoClient;
import com.zalverel.tools.ads.interstitial.InterstitialAdsController;
import com.zalverel.ui.homepage.HomepageActivity;
import com.zalverel.ui.homepage.HomepageOptions;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.Utils;

import java.util.List;

public class SplashScreenActivity extends BaseFragmentActivity implements OneSignalNotificationOpenedHandler.OpenedFromPushListener, BillingManager.BillingUpdatesListener, BillingManager.ServiceConnectedListener {

    public static final String EXTRA_POST_ID = "EXTRA_POST_ID";
    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String EXTRA_LOGOUT = "LOGOUT";
    public static final String EXTRA_IS_FROM_PUSH = "EXTRA_IS_FROM_PUSH";
    public static final String EXTRA_IS_FROM_LINKING = "EXTRA_IS_FROM_LINKING";
    private ProgressBar progress;
    private RelativeLayout layoutError;
    private Button retryConnection;
    /**
     * Guards startLoginActivity so the login screen opens at most once per splash instance, even
     * when handleLoginAction runs several times.
     */
    private boolean isLoginShowed = false;
    /**
     * Null until the first pass that needs billing. Once it is set, later passes know purchase
     * data was already requested and go on to login or the paywall.
     */
    private BillingManager billingManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.splashscreen_with_progress);

        ImageView splashImage = (ImageView) findViewById(R.id.splash_image);
        splashImage.setImageResource(R.drawable.splash);

        String oneSignalAppId = AppResources.getString(R.string.onesignal_app_id);
        // Push-open handling is set up only when a OneSignal app id is configured.
        if (oneSignalAppId != null && !oneSignalAppId.isEmpty()) {
            NotificationManager.setNotificationOpenedListener(this);
            addOneSignalParamsToIntent();
        }

        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            String pluginUrl = bundle.getString("plugin_url", "");
            // An absent or empty plugin_url leaves the stored appetizer_url unchanged.
            if (pluginUrl.length() > 0) {
                AppPreferences.putValue("appetizer_url", pluginUrl);
            }
        }

        layoutError = (RelativeLayout) findViewById(R.id.layout_error);
        retryConnection = (Button) findViewById(R.id.btn_retry_connection);
        progress = (ProgressBar) findViewById(R.id.splash_progress);
        // The spinner is tinted with the configured color, or with white if that string does not
        // parse.
        progress.getIndeterminateDrawable().setColorFilter(Utils
                .safeParseColor(getBaseContext()
                                .getString(R.string.splash_screen_spinner_color),
                        Color.WHITE), PorterDuff.Mode.MULTIPLY);
        // A loaded config lets the flow continue offline; the error view is shown only when there
        // is neither internet nor config.
        if (CommonFunctions.hasInternet() || Config.isLoaded()) {
            handleLoginAction();
        } else {
            showConnectionErrorMessage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OneSignalNotificationOpenedHandler.removeListener(this);
    }

    @Override
    public void onOpenedFromPush(int postId, String postUrl) {
        getIntent().putExtra(EXTRA_IS_FROM_PUSH, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 500: login screen, 502: welcome screen, 503: subscription screen
        if (requestCode == 500 || requestCode == 503) {
            loadHomepage();
        } else if (requestCode == 502) {
            handleLoginAction();
        }
    }

    private void showConnectionErrorMessage() {
        progress.setVisibility(View.GONE);
        layoutError.setVisibility(View.VISIBLE);
        // Retry is ignored while there is still no connection. Once online, it runs the login
        // decision again and swaps the error view back for the spinner.
        retryConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonFunctions.hasInternet()) {
                    handleLoginAction();
                    progress.setVisibility(View.VISIBLE);
                    layoutError.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Checks whether welcome screen should be shown.
     *
     * @return true if welcome screen is needed
     */

    private boolean handleWelcomeScreen() {

        String welcomeScreenUrl = Config.instance().welcomeScreenUrl;
        MySharedPreferences preferences = new MySharedPreferences(getBaseContext());

        boolean isShowedBefore = preferences.getPreferenceWelcomeScreenConfirmPressed();

        // The welcome page is skipped when no URL is configured or its confirm button was pressed
        // before. Otherwise it opens under request code 502.
        if (welcomeScreenUrl.isEmpty() || isShowedBefore) {
            return false;
        } else {
            Intent i = new Intent(getApplicationContext(), WelcomeScreenActivity.class);
            i.putExtra("welcome_screen_url", welcomeScreenUrl);
            startActivityForResult(i, 502);
            return true;
        }
    }

    /**
     * Loads config if needed and starts login activity depending on type
     */
    private void handleLoginAction() {
        if (!Config.isLoaded()) {
            loadConfig();
        } else {

            // While the welcome screen is open the rest waits, and its 502 result brings control
            // back here.
            if (handleWelcomeScreen())
                return;

            LoginType loginType = LoginSettings.instance().type;
            boolean isAuthorized = AuthorizeFunctions.isAuthorized();
            boolean isSubscribed = AuthorizeFunctions.isSubscribed();

            // These are separate ifs, but only one of them can match the single login type in a
            // pass.
            if (loginType == LoginType.DISABLED) {
                loadHomepage();
            }

            if (loginType == LoginType.OAUTH || loginType == LoginType.OAUTH_SUBSCRIPTION) {
                boolean isOAuthExpired = AuthorizeFunctions.isTokenExpired();

                if (isAuthorized) {
                    if (isOAuthExpired) {
                        refreshOAuthToken();
                    } else {
                        loadHomepage();
                    }
                } else {
                    if (isSubscribed) {
                        loadHomepage();
                    } else {
                        // On the first unauthorized, unsubscribed pass, a BillingManager is
                        // created with this activity as all three arguments and the pass ends,
                        // unless the Piano sandbox flag opens login at once. A later pass, such as
                        // the one from onPurchasesUpdated, finds the manager set and opens login;
                        // in the sandbox case, isLoginShowed stops a second launch.
                        if (billingManager == null) {
                            billingManager = new BillingManager(this, this, this);
                            if (AppResources.getBoolean(R.bool.UsePianoSandbox)) {
                                startLoginActivity();
                            }
                        } else {
                            startLoginActivity();
                        }
                    }
                }
            }

            if (loginType == LoginType.LOGIN) {
                if (isAuthorized) {
                    loadHomepage();
                } else {
                    startLoginActivity();
                }
            }
            if (loginType == LoginType.SUBSCRIPTION) {
                if (isAuthorized || isSubscribed) {
                    loadHomepage();
                } else {
                    // Same two-pass pattern: the first pass only creates the BillingManager, and a
                    // later pass opens the paywall under 503.
                    if (billingManager == null) {
                        billingManager = new BillingManager(this, this, this);
                    } else {
                        showSubscription();
                    }
                }
            }

            if (loginType == LoginType.LOGIN_SUBSCRIPTION) {
                if (isAuthorized || isSubscribed) {
                    loadHomepage();
                } else {
                    // The first pass creates the BillingManager, and a later pass goes to the
                    // login screen.
                    if (billingManager == null) {
                        billingManager = new BillingManager(this, this, this);
                    } else {
                        startLoginActivity();
                    }
                }
            }

            // Runs on every pass past the welcome check, whatever branch was taken above.
            InterstitialAdsController.getInstance().loadInterstitial();
        }
    }

    /**
     * Starts homepage activity
     */
    private void loadHomepage() {
        Intent intent = new Intent(getApplicationContext(), HomepageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // A post id of 0 means none and is passed as null, and a data URI takes priority over
        // EXTRA_URL. For example, a link launch with data set gives that URI as postUrl and
        // isFromLink true.
        int postId = getIntent().getIntExtra(EXTRA_POST_ID, 0);
        String postUrl = getIntent().getData() != null
                ? getIntent().getData().toString() : getIntent().getStringExtra(EXTRA_URL);
        // A push is recognised either by the OneSignal extra or by the presence of a
        // google.message_id key.
        boolean isFromPush = getIntent().hasExtra(EXTRA_IS_FROM_PUSH)
                || getIntent().hasExtra("google.message_id"); // extras["google.message_id"]
        boolean isFromLink = getIntent().getData() != null;

        HomepageOptions options = new HomepageOptions(
                postId == 0 ? null : postId,
                postUrl,
                isFromPush,
                isFromLink
        );

        HomepageActivity.startActivity(this, options);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch carrying LOGOUT=true clears the authorization but does not restart the login
        // flow by itself.
        if (intent.getBooleanExtra(EXTRA_LOGOUT, false)) {
            AuthorizeFunctions.authorizationLogout();
        }
    }

    /**
     * Get extras from intent after onesignal notification opened, and pass it further
     */
    private void addOneSignalParamsToIntent() {
        // The opened post's id and URL are copied from OneSignalNotificationOpenedHandler into
        // this intent for loadHomepage. They are then reset, so a later launch does not reuse
        // them.
        if (OneSignalNotificationOpenedHandler.getPostId() > 0) {
            getIntent().putExtra(EXTRA_IS_FROM_PUSH, true);
            getIntent().putExtra(EXTRA_POST_ID, OneSignalNotificationOpenedHandler.getPostId());
        }

        if (OneSignalNotificationOpenedHandler.getPostUrl() != null) {
            getIntent().putExtra(EXTRA_IS_FROM_PUSH, true);
            getIntent().putExtra(EXTRA_URL, OneSignalNotificationOpenedHandler.getPostUrl());
        }
        OneSignalNotificationOpenedHandler.postIdToDefaultValue();
        OneSignalNotificationOpenedHandler.postUrlToDefaultValue();
    }

    /**
     * Starts login activity depending on login type
     */
    private void startLoginActivity() {
        if (isLoginShowed)
            return;
        isLoginShowed = true;
        Intent intent;

        LoginType loginType = LoginSettings.instance().type;
        // OAUTH and OAUTH_SUBSCRIPTION get their own screens, and every other type uses
        // LoginActivity; all of them return under 500.
        switch (loginType) {
            case OAUTH:
                intent = new Intent(this, OAuthActivity.class);
                break;
            case OAUTH_SUBSCRIPTION:
                intent = new Intent(this, OAuthSubscriptionActivity.class);
                break;
            default:
                intent = new Intent(this, LoginActivity.class);
                break;
        }

        startActivityForResult(intent, 500);
    }

    private void showSubscription() {
        // The paywall result comes back under 503, which onActivityResult turns into a homepage
        // load.
        String subscriptionUrl = SettingsUtils.getSubscriptionUrl();

        Intent intent = new Intent(this, PayWallActivity.class);
        intent.putExtra(PayWallActivity.URL_EXTRA, subscriptionUrl);
        startActivityForResult(intent, 503);
    }

    private void loadConfig() {
        ConfigLoadingTask configLoadingTask = new ConfigLoadingTask(new AllDataLoadingCallback() {
            @Override
            public void onLoadedSuccessfully() {
                handleLoginAction();
            }
        });
        // The config loads on the thread pool, and success runs handleLoginAction again to
        // continue the decision.
        configLoadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPurchasesUpdated(List<? extends Purchase> purchases) {
        // The subscribed flag and first SKU are stored before handleLoginAction runs again, so
        // that pass sees billingManager set and the new subscription state.
        if (purchases.size() > 0) {
            AuthorizeFunctions.setSubscriptionStatus(true);
            AuthorizeFunctions.setPurchaseId(purchases.get(0).getSkus().get(0));
        } else {
            AuthorizeFunctions.setSubscriptionStatus(false);
        }
        handleLoginAction();
    }

    @Override
    public void onServiceConnected() {
    }

    private void refreshOAuthToken() {
        AuthorizeFunctions.refreshToken(new PianoClient.RefreshTokenCallback() {
            @Override
            public void onFailure(OAuthException exception) {
                // A failure whose message is exactly "Do not permissions" clears the stored header
                // and refresh token. Any other failure extends the expiry by a day. Both paths
                // then run the login decision again.
                if (exception.getMessage() != null && exception.getMessage().equals("Do not permissions")) {
                    AuthorizeFunctions.setAuthorizationHeader("");
                    AuthorizeFunctions.setRefreshToken("");
                } else {
                    AuthorizeFunctions.addDayToTokenExpireTime();
                }
                handleLoginAction();
            }

            @Override
            public void onSuccess(String accessToken, String refreshToken, Long expireTime) {
                // The new tokens and expiry are stored before handleLoginAction runs again, so the
                // next pass reads them.
                AuthorizeFunctions.setAuthorizationHeader(accessToken);
                AuthorizeFunctions.setRefreshToken(refreshToken);
                AuthorizeFunctions.setTokenExpireTime(expireTime);
                handleLoginAction();
            }
        });
    }
}
