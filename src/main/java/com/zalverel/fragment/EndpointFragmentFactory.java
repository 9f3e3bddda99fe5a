package com.zalverel.fragment;

import androidx.fragment.app.Fragment;

import com.zalverel.config.PostSettings;
import com.zalverel.config.type.ListType;
import com.zalverel.config.type.NavigationType;
import com.zalverel.listener.NativeFunctionsListener;
import com.zalverel.ui.endpoint.NativeEndpointFragment;
import com.zalverel.ui.endpoint.WebEndpointFragment;
import com.zalverel.utils.SettingsUtils;

/**
 * Builds the screen of an endpoint: a native post list for a category or search when the post
 * lists are native, else a web page (always for LINK).
 */
public final class EndpointFragmentFactory {

    private EndpointFragmentFactory() {
    }

    public static Fragment getFragment(NavigationType type, String url) {
        return getFragment(type, url, null);
    }

    /**
     * The listener receives the web page's JS bridge calls; a native list has no bridge. A null
     * url gives the posts endpoint for a native list and an empty address for a web page.
     */
    public static Fragment getFragment(NavigationType type, String url,
                                       NativeFunctionsListener listener) {
        boolean isPostList = type == NavigationType.CATEGORY || type == NavigationType.SEARCH;
        if (isPostList && PostSettings.instance().type != ListType.WEB) {
            String endpoint = url != null ? url : SettingsUtils.getPostsUrl();
            return new NativeEndpointFragment.Builder()
                    .setType(type)
                    .setEndpoint(endpoint)
                    .build();
        }
        return new WebEndpointFragment.Builder()
                .setUrl(url != null ? url : "")
                .setType(type)
                .setNativeFunctionsListener(listener)
                .build();
    }
}
