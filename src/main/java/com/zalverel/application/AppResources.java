package com.zalverel.application;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.ArrayRes;
import androidx.annotation.BoolRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * The application's resources, for code that has no context at hand.
 */
public final class AppResources {

    private AppResources() {
    }

    private static Resources resources() {
        return BaseApplication.getContext().getResources();
    }

    public static String getString(@StringRes int id) {
        return resources().getString(id);
    }

    public static String getString(@StringRes int id, Object... formatArgs) {
        return resources().getString(id, formatArgs);
    }

    public static boolean getBoolean(@BoolRes int id) {
        return resources().getBoolean(id);
    }

    /**
     * A mutable copy, so a colour filter set by the caller stays on this drawable.
     */
    public static Drawable getDrawable(@DrawableRes int id) {
        return resources().getDrawable(id, null).mutate();
    }

    public static String[] getStringArray(@ArrayRes int id) {
        return resources().getStringArray(id);
    }
}
