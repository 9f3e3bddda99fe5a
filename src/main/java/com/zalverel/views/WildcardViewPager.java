package com.zalverel.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * The pager of fragment_wildcard. Kotlin reads and sets {@code enabled} on it (getEnabled() here,
 * View.setEnabled); while it is not enabled, swiping does nothing.
 */
public class WildcardViewPager extends ViewPager {

    public WildcardViewPager(@NonNull Context context) {
        super(context);
    }

    public WildcardViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getEnabled() {
        return isEnabled();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }
}
