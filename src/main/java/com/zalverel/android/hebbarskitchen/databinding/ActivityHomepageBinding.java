/*
 * Inflates activity_homepage and holds typed references to its drawer root, the included toolbar,
 * the top and bottom ad frames, the content container, the bottom navigation bar and the
 * navigation drawer. inflate hands the unattached root to bind after optionally adding it to a
 * parent. bind checks each id in turn and throws naming the first one it lacks. Unlike plain
 * views, the toolbar is held as a nested ToolbarBinding built from the view found under its id.
 */
package com.zalverel.android.hebbarskitchen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.hebbarskitchen.android.R;

/**
 * View binding of res/layout/activity_homepage.xml, written by hand in the shape the view binding
 * generator gives: one field per view with an id, named after the id in camel case.
 */
public final class ActivityHomepageBinding implements ViewBinding {
    /**
     * This is the same DrawerLayout as drawerLayout; getRoot returns it.
     */
    @NonNull
    private final DrawerLayout rootView;

    @NonNull
    public final DrawerLayout drawerLayout;

    /**
     * This is the binding of the included toolbar layout rather than a view; the toolbar's own
     * views are reached through it.
     */
    @NonNull
    public final ToolbarBinding toolbar;

    @NonNull
    public final FrameLayout topAd;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final FrameLayout bottomAd;

    @NonNull
    public final BottomNavigationView bottomNavigation;

    @NonNull
    public final NavigationView navigationView;

    /**
     * Only bind calls this constructor, once every required view is in hand.
     */
    private ActivityHomepageBinding(
            @NonNull DrawerLayout rootView,
            @NonNull DrawerLayout drawerLayout,
            @NonNull ToolbarBinding toolbar,
            @NonNull FrameLayout topAd,
            @NonNull FrameLayout container,
            @NonNull FrameLayout bottomAd,
            @NonNull BottomNavigationView bottomNavigation,
            @NonNull NavigationView navigationView) {
        this.rootView = rootView;
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.topAd = topAd;
        this.container = container;
        this.bottomAd = bottomAd;
        this.bottomNavigation = bottomNavigation;
        this.navigationView = navigationView;
    }

    @Override
    @NonNull
    public DrawerLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent and without attaching.
     */
    @NonNull
    public static ActivityHomepageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityHomepageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach set to false makes the inflater return the layout root instead of
        // the parent. Attaching, when asked, happens afterwards.
        View root = inflater.inflate(R.layout.activity_homepage, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * @throws NullPointerException naming the first id the view tree lacks
     */
    @NonNull
    public static ActivityHomepageBinding bind(@NonNull View rootView) {
        // id is updated before every lookup, so when a lookup fails it still holds the id that was
        // not found.
        int id;
        // Falling off the end of this block only happens through a break, and leads to the throw.
        missingId:
        {
            // The root view must be a DrawerLayout, or this cast throws before any id is checked.
            DrawerLayout drawerLayout = (DrawerLayout) rootView;

            id = R.id.toolbar;
            // Fetched as a plain View because the id marks an included layout; ToolbarBinding.bind
            // then binds the views inside it.
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // The toolbar is bound before the remaining ids are checked.
            ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

            id = R.id.topAd;
            FrameLayout topAd = ViewBindings.findChildViewById(rootView, id);
            if (topAd == null) {
                break missingId;
            }

            id = R.id.container;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.bottomAd;
            FrameLayout bottomAd = ViewBindings.findChildViewById(rootView, id);
            if (bottomAd == null) {
                break missingId;
            }

            // The bottom bar and the drawer are checked last, so a missing ad frame or container
            // is reported before them.
            id = R.id.bottomNavigation;
            BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
            if (bottomNavigation == null) {
                break missingId;
            }

            id = R.id.navigationView;
            NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
            if (navigationView == null) {
                break missingId;
            }

            // rootView and drawerLayout receive the same object.
            return new ActivityHomepageBinding(
                    (DrawerLayout) rootView,
                    drawerLayout,
                    binding_toolbar,
                    topAd,
                    container,
                    bottomAd,
                    bottomNavigation,
                    navigationView);
        }
        // Produces the missing id's full resource name for the message, for example one ending in
        // id/bottomAd.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
