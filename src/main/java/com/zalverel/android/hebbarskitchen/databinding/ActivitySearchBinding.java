/*
 * Inflates activity_search and holds typed references to its drawer root, the included toolbar,
 * the fragment container and the navigation drawer. inflate passes the unattached root to bind,
 * adding it to the parent first when asked. bind finds the toolbar, container and drawer in that
 * order and throws naming the first id it cannot find.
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
import com.google.android.material.navigation.NavigationView;
import com.hebbarskitchen.android.R;

/**
 * View binding of res/layout/activity_search.xml, written by hand in the shape the view binding
 * generator gives: one field per view with an id, named after the id in camel case.
 */
public final class ActivitySearchBinding implements ViewBinding {
    /**
     * This is the same view as drawerLayout, held for getRoot.
     */
    @NonNull
    private final DrawerLayout rootView;

    @NonNull
    public final DrawerLayout drawerLayout;

    /**
     * This is a nested binding of the included toolbar layout, not a single view.
     */
    @NonNull
    public final ToolbarBinding toolbar;

    @NonNull
    public final FrameLayout fragmentContainer;

    @NonNull
    public final NavigationView navigationView;

    /**
     * Reached only from bind, after all three lookups have succeeded.
     */
    private ActivitySearchBinding(
            @NonNull DrawerLayout rootView,
            @NonNull DrawerLayout drawerLayout,
            @NonNull ToolbarBinding toolbar,
            @NonNull FrameLayout fragmentContainer,
            @NonNull NavigationView navigationView) {
        this.rootView = rootView;
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.fragmentContainer = fragmentContainer;
        this.navigationView = navigationView;
    }

    @Override
    @NonNull
    public DrawerLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // With attach set to false, the inflater returns the inflated root itself, which is what
        // bind expects; the parent only provides layout parameters here.
        View root = inflater.inflate(R.layout.activity_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * @throws NullPointerException naming the first id the view tree lacks
     */
    @NonNull
    public static ActivitySearchBinding bind(@NonNull View rootView) {
        // id tracks the current lookup so that the throw can name it.
        int id;
        missingId:
        {
            // The cast fails with a ClassCastException if the layout's root is not a DrawerLayout.
            DrawerLayout drawerLayout = (DrawerLayout) rootView;

            id = R.id.toolbar;
            // The included toolbar is found as a plain View and wrapped by ToolbarBinding.bind
            // below.
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

            // The XML id fragment_container becomes the field fragmentContainer.
            id = R.id.fragment_container;
            FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            id = R.id.navigationView;
            NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
            if (navigationView == null) {
                break missingId;
            }

            // The root fills both rootView and drawerLayout.
            return new ActivitySearchBinding(
                    (DrawerLayout) rootView,
                    drawerLayout,
                    binding_toolbar,
                    fragmentContainer,
                    navigationView);
        }
        // For example, a missing container gives a name ending in id/fragment_container.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
