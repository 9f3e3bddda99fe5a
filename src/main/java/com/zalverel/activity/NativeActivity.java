/*
 * Hosts one native endpoint screen. It reads type, title and endpoint from the launching intent
 * and sets up the toolbar. On a fresh start it places a NativeEndpointFragment built from those
 * values into the fragment container.
 */
package com.zalverel.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hebbarskitchen.android.R;
import com.zalverel.application.AppResources;
import com.zalverel.config.type.NavigationType;
import com.zalverel.ui.endpoint.NativeEndpointFragment;
import com.zalverel.utils.ToolbarUtils;

import org.apache.commons.text.StringEscapeUtils;

public class NativeActivity extends BaseFragmentActivity {

    /**
     * Intent key for the navigation type string. It has package access, so only classes in this
     * package can name it, while the title and endpoint keys are public.
     */
    static String EXTRA_TYPE = "EXTRA_TYPE";
    public static String EXTRA_TITLE = "EXTRA_TITLE";
    public static String EXTRA_ENDPOINT = "EXTRA_ENDPOINT";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled by returning true, but only the home (up) arrow
        // acts: it closes the screen without the custom back animation.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_link);
        String type = getIntent().getStringExtra(EXTRA_TYPE);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String endpoint = getIntent().getStringExtra(EXTRA_ENDPOINT);

        if (title!=null && !title.isEmpty()) {
            // Titles may carry XML entities, so "Tom &amp; Jerry" is shown as "Tom & Jerry".
            title = StringEscapeUtils.unescapeXml(title);
        }

        setupActionBar(title);
        // A recreated screen gets its list fragment back from the saved state.
        if (savedInstanceState != null) return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        NativeEndpointFragment fragment = new NativeEndpointFragment.Builder()
                .setType(NavigationType.fromString(type))
                .setEndpoint(endpoint)
                .build();

        ft.add(R.id.fragment_container, fragment);
        ft.commit();
    }

    private void setupActionBar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if(supportActionBar!=null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            // The built-in title is hidden, and any title is drawn through ToolbarUtils below
            // instead.
            supportActionBar.setDisplayShowTitleEnabled(false);
        }

        ToolbarUtils.setBackgroundColor(this,toolbar);


        // The title is applied only when the show_page_titles flag is on and the intent supplied
        // one.
        if(AppResources.getBoolean(R.bool.show_page_titles) && title!=null) {
            ToolbarUtils.setTitle(toolbar, title);
        }

    }

}
