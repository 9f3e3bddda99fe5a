/*
 * Shows a subscription paywall as a web page and runs the purchase flow from buttons in that page.
 * The URL from URL_EXTRA is loaded in a web endpoint fragment, whose buttons reach onHandleButton
 * and onHandleSubscriptionButton. Billing results come back through onPurchasesUpdated, which
 * stores the purchase state, reports OK through closeWithResult and closes the screen. A local
 * "updated-auth-state" broadcast also closes it.
 */
package com.zalverel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.hebbarskitchen.android.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.LoginSettings;
import com.zalverel.config.type.LoginType;
import com.zalverel.config.type.NavigationType;
import com.zalverel.fragment.EndpointFragmentFactory;
import com.zalverel.listener.NativeFunctionsListener;
import com.zalverel.subscription.BillingManager;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.ui.endpoint.WebEndpointFragment;
import com.zalverel.utils.ToolbarUtils;

import java.util.List;

public class PayWallActivity extends AppCompatActivity implements NativeFunctionsListener,
        BillingManager.BillingUpdatesListener, BillingManager.ServiceConnectedListener {

    public static String URL_EXTRA = "URL";

    private Context context;
    private BillingManager billingManager;
    /**
     * Set by the page's subscribe button and read after a successful purchase to decide whether
     * RegistrationActivity opens.
     */
    private boolean isRegistrationEnabled = false;
    /**
     * Marks a restore request, so that an empty purchase list shows the restore-failed toast once.
     */
    private boolean isRestoreClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_paywall);
        this.context = getApplicationContext();
        this.billingManager = new BillingManager(this, this, null);
        this.initialWebView();

        ToolbarUtils.changeStatusBarColor(this);

        // Registered here and removed in onDestroy, which ties the receiver to this activity's
        // lifetime.
        LocalBroadcastManager.getInstance(context).registerReceiver(updatingPageReceiver,
                new IntentFilter("updated-auth-state"));
    }

    private void initialWebView() {
        String url = getIntent().getStringExtra(URL_EXTRA);

        WebEndpointFragment webEndpointFragment = (WebEndpointFragment) EndpointFragmentFactory.getFragment(
                NavigationType.LINK, url, this
        );

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, webEndpointFragment);
        // commitNow attaches the fragment synchronously, so it is in place before onCreate
        // returns.
        ft.commitNow();
    }

    @Override
    public void onHandleAction(String name, String url) {
    }

    @Override
    public void onHandleAction(String name, String[] urls, String defaultUrl) {
    }

    @Override
    public void onHandleButton(String name) {
        // Button names map to these codes, and any other name leaves -1, so nothing happens. For
        // example, "restore_purchase" gives 1: this records the restore request, tracks the click
        // and builds a fresh BillingManager with this activity as its first two arguments.
        int TAPPED_CLOSE_BUTTON = 0;
        int TAPPED_RESTORE_BUTTON = 1;

        int tappedButton = -1;
        switch (name) {
            case "close_screen":
                tappedButton = TAPPED_CLOSE_BUTTON;
                break;
            case "restore_purchase":
                tappedButton = TAPPED_RESTORE_BUTTON;
                break;
            default:
                break;
        }

        switch (tappedButton) {
            case 1:
                isRestoreClicked = true;
                EventsTracker.getTracker().trackSubscribeClickAction("restore_purchase");
                new BillingManager(this, this, null);
                break;
            case 0:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Under the SUBSCRIPTION login type, back finishes this and every activity beneath it in
        // the task and then ends the process. Otherwise it reports CANCELED and slides out.
        if (LoginSettings.instance().type == LoginType.SUBSCRIPTION) {
            this.finishAffinity();
            System.exit(0);
        } else {
            closeWithResult(false);
            finish();
            overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
        }
    }

    @Override
    public void onHandleSubscriptionButton(String productId, boolean hasRegistration) {
        this.isRegistrationEnabled = hasRegistration;
        // The hasRegistration flag is stored first, because onPurchasesUpdated reads it after the
        // purchase completes.
        this.billingManager.initiatePurchaseFlow(productId, BillingClient.SkuType.SUBS);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updatingPageReceiver);
    }

    @Override
    public void onPurchasesUpdated(List<? extends Purchase> purchases) {
        MySharedPreferences preferences = new MySharedPreferences(BaseApplication.getContext());
        // Order ids are saved for every update, including an empty list, before the branch below.
        preferences.setPreferencesSubscriptionOrderIdsFromPurchases(purchases);

        if (purchases.size() > 0) {
            CommonFunctions.updatingLoadedPages();

            AuthorizeFunctions.setSubscriptionStatus(true);
            // The stored purchase id is the first SKU of the first purchase; further purchases and
            // SKUs are not recorded here.
            AuthorizeFunctions.setPurchaseId(purchases.get(0).getSkus().get(0));
            Toast.makeText(context, R.string.successfully_subscribed_msg, Toast.LENGTH_LONG).show();
            // The OK result is set before finish so that the caller receives it. The registration
            // screen, when enabled, starts while this screen is finishing.
            closeWithResult(true);
            finish();
            if (isRegistrationEnabled) {
                Intent intent = new Intent(context, RegistrationActivity.class);
                startActivity(intent);
            }

        } else {
            AuthorizeFunctions.setSubscriptionStatus(false);
            if (isRestoreClicked) {
                // Cleared before the toast, so a later empty update without a new restore request
                // stays silent.
                isRestoreClicked = false;
                Toast.makeText(context, R.string.subscription_restore_failed_msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onServiceConnected() {
        billingManager.queryPurchases();
    }

    /**
     * Only sets the result and its status extra; the caller still has to finish the activity.
     */
    private void closeWithResult(boolean subscribe) {
        Intent intent = new Intent();
        if (subscribe) {
            intent.putExtra("status", "OK");
            setResult(RESULT_OK, intent);
        } else {
            intent.putExtra("status", "CANCELED");
            setResult(RESULT_CANCELED, intent);
        }
    }

    /**
     * Any "updated-auth-state" local broadcast closes the paywall without setting a result.
     */
    private final BroadcastReceiver updatingPageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

}
