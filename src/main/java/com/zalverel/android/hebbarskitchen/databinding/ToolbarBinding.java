/*
 * Binds the toolbar layout: the root must be a Toolbar, its logo image and title text are found by
 * id, and all three go into final fields. Both inflate and ActivityTypeLinkBinding.bind reach it
 * through bind. If either child is missing, bind throws with that id's resource name rather than
 * returning a partial binding.
 */
package com.zalverel.android.hebbarskitchen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.hebbarskitchen.android.R;

/**
 * View binding of res/layout/toolbar.xml, written by hand in the shape the view binding
 * generator gives: one field per view with an id, named after the id in camel case.
 */
public final class ToolbarBinding implements ViewBinding {
    @NonNull
    private final Toolbar rootView;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final ImageView actionBarLogo;

    @NonNull
    public final TextView toolbarTitle;

    private ToolbarBinding(
            @NonNull Toolbar rootView,
            @NonNull Toolbar toolbar,
            @NonNull ImageView actionBarLogo,
            @NonNull TextView toolbarTitle) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.actionBarLogo = actionBarLogo;
        this.toolbarTitle = toolbarTitle;
    }

    @Override
    @NonNull
    public Toolbar getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToolbarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Parent only supplies layout params here; attaching happens below and needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * @throws NullPointerException naming the first id the view tree lacks
     */
    @NonNull
    public static ToolbarBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup, so after a break it names the missing view, e.g.
        // toolbar_title when the logo was found but the title was not.
        missingId:
        {
            // Throws ClassCastException when the root is not a Toolbar.
            Toolbar toolbar = (Toolbar) rootView;

            id = R.id.action_bar_logo;
            ImageView actionBarLogo = ViewBindings.findChildViewById(rootView, id);
            if (actionBarLogo == null) {
                break missingId;
            }

            id = R.id.toolbar_title;
            TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
            if (toolbarTitle == null) {
                break missingId;
            }

            // The root is passed twice, as rootView for getRoot() and as the public toolbar field.
            return new ToolbarBinding((Toolbar) rootView, toolbar, actionBarLogo, toolbarTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
