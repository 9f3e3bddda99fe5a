/*
 * Inflates activity_article and holds typed references to its drawer root, toolbar, pager,
 * progress views, bottom ad container and navigation drawer. inflate never attaches while
 * inflating; it optionally adds the root to the parent afterwards and then hands the root to bind.
 * bind looks up each id in a fixed order and either builds the object or throws for the first id
 * it cannot find. The root is cast to DrawerLayout and serves as both rootView and drawerLayout.
 */
package com.zalverel.android.hebbarskitchen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.navigation.NavigationView;
import com.hebbarskitchen.android.R;

/**
 * View binding of res/layout/activity_article.xml, written by hand in the shape the view binding
 * generator gives: one field per view with an id, named after the id in camel case.
 */
public final class ActivityArticleBinding implements ViewBinding {
    /**
     * This is the same object as drawerLayout; it is kept separately as the value getRoot returns.
     */
    @NonNull
    private final DrawerLayout rootView;

    @NonNull
    public final DrawerLayout drawerLayout;

    @NonNull
    public final Toolbar articleToolbar;

    @NonNull
    public final ViewPager2 viewPager;

    @NonNull
    public final RelativeLayout progressLayout;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final LinearLayout bottomAdContainer;

    @NonNull
    public final NavigationView navigationView;

    /**
     * Private, so instances come only from bind, after every view has been found.
     */
    private ActivityArticleBinding(
            @NonNull DrawerLayout rootView,
            @NonNull DrawerLayout drawerLayout,
            @NonNull Toolbar articleToolbar,
            @NonNull ViewPager2 viewPager,
            @NonNull RelativeLayout progressLayout,
            @NonNull ProgressBar progressBar,
            @NonNull LinearLayout bottomAdContainer,
            @NonNull NavigationView navigationView) {
        this.rootView = rootView;
        this.drawerLayout = drawerLayout;
        this.articleToolbar = articleToolbar;
        this.viewPager = viewPager;
        this.progressLayout = progressLayout;
        this.progressBar = progressBar;
        this.bottomAdContainer = bottomAdContainer;
        this.navigationView = navigationView;
    }

    @Override
    @NonNull
    public DrawerLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root's layout_ attributes have nothing to resolve against and are not
     * applied.
     */
    @NonNull
    public static ActivityArticleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityArticleBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach set to false returns the layout's own root rather than the parent,
        // which is the view bind needs. The parent still supplies layout parameters, and the root
        // is added by hand below.
        View root = inflater.inflate(R.layout.activity_article, parent, false);
        // A true attachToParent requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * @throws NullPointerException naming the first id the view tree lacks
     */
    @NonNull
    public static ActivityArticleBinding bind(@NonNull View rootView) {
        // id always holds the id being looked up, so after a break it names the view that was
        // missing.
        int id;
        // The labelled block ends in a return on success. Breaking out of it is the only way to
        // reach the throw below.
        missingId:
        {
            // The root must itself be a DrawerLayout. Any other view type fails this cast with a
            // ClassCastException, not the missing-view error.
            DrawerLayout drawerLayout = (DrawerLayout) rootView;

            id = R.id.article_toolbar;
            // findChildViewById searches below the root, not the root itself.
            Toolbar articleToolbar = ViewBindings.findChildViewById(rootView, id);
            if (articleToolbar == null) {
                break missingId;
            }

            // Each lookup is checked at once, so the error names the first missing id in this
            // order: toolbar, pager, progress layout, progress bar, ad container, drawer.
            id = R.id.viewPager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            id = R.id.progressLayout;
            RelativeLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
            if (progressLayout == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.bottomAdContainer;
            LinearLayout bottomAdContainer = ViewBindings.findChildViewById(rootView, id);
            if (bottomAdContainer == null) {
                break missingId;
            }

            id = R.id.navigationView;
            NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
            if (navigationView == null) {
                break missingId;
            }

            // The root is passed twice: once as the value getRoot returns and once as the
            // drawerLayout field.
            return new ActivityArticleBinding(
                    (DrawerLayout) rootView,
                    drawerLayout,
                    articleToolbar,
                    viewPager,
                    progressLayout,
                    progressBar,
                    bottomAdContainer,
                    navigationView);
        }
        // getResourceName gives the package:type/name form; for example, the name ends in
        // id/viewPager when the pager is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
