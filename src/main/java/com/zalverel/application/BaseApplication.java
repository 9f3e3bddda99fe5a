/*
 * Holds process-wide state for code without a context: the application context and instance set in
 * onCreate, the last lifecycle event of any activity, the resumed activity, and a background flag.
 * Background detection is timed: activityPaused schedules a marker on the main looper and
 * onActivityResumed cancels it, so wasInBackground turns true only when no activity resumes within
 * the delay. onActivityPostResumed clears the flag again once the resumed activity has had its
 * onResume.
 */
package com.zalverel.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.hebbarskitchen.android.R;
import com.onesignal.OneSignal;
import com.zalverel.push.OneSignalNotificationOpenedHandler;

import java.lang.ref.WeakReference;

/**
 * The application: keeps the static context, follows the activities' lifecycle and starts
 * dependency injection and push.
 */
public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {

    public enum LifeCycle { CREATE, START, RESUME, PAUSE, STOP, DESTROY }

    /**
     * A pause with no activity resumed within this time counts as going to the background.
     */
    private static final long BACKGROUND_DELAY_MS = 2000;

    /**
     * Null until onCreate runs.
     */
    public static Context context;
    /**
     * Every create, start, resume and pause sets it, but STOP and DESTROY only when no activity is
     * resumed.
     */
    public static LifeCycle lifeCycle = LifeCycle.CREATE;
    public static boolean wasInBackground = false;

    private static BaseApplication instance;
    /**
     * Weak, so a finished activity can be collected; an empty reference means none is resumed.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, so removeCallbacks can find and cancel the pending marker.
     */
    private static final Runnable backgroundMarker = () -> wasInBackground = true;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Set before injection and push start below.
        context = getApplicationContext();
        wasInBackground = false;
        registerActivityLifecycleCallbacks(this);
        AppModuleKt.startDependencyInjection(this);

        String oneSignalAppId = getString(R.string.onesignal_app_id);
        // An empty app id leaves push uninitialised.
        if (!oneSignalAppId.isEmpty()) {
            OneSignal.initWithContext(this);
            OneSignal.setAppId(oneSignalAppId);
            OneSignal.setNotificationOpenedHandler(new OneSignalNotificationOpenedHandler());
        }
    }

    public static Context getContext() {
        return context;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * The activity in the foreground, or null when none is resumed.
     */
    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public static void activityPaused() {
        // Cancels any pending marker first, so the delay counts from the latest pause; e.g. a
        // pause at 0 ms and a resume at 1500 ms leave the flag false.
        handler.removeCallbacks(backgroundMarker);
        handler.postDelayed(backgroundMarker, BACKGROUND_DELAY_MS);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        lifeCycle = LifeCycle.CREATE;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        lifeCycle = LifeCycle.START;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        lifeCycle = LifeCycle.RESUME;
        currentActivity = new WeakReference<>(activity);
        handler.removeCallbacks(backgroundMarker);
    }

    /**
     * Cleared only after the activity's own onResume, which reads it.
     */
    @Override
    public void onActivityPostResumed(Activity activity) {
        wasInBackground = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        lifeCycle = LifeCycle.PAUSE;
        // Only the recorded activity is cleared, so a late pause of one that another has already
        // replaced leaves the newer one in place.
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }

    /**
     * An activity that stops or ends behind the resumed one leaves the app's state as it is.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        if (currentActivity.get() == null) {
            lifeCycle = LifeCycle.STOP;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // As with STOP, destroying a background activity leaves the state alone.
        if (currentActivity.get() == null) {
            lifeCycle = LifeCycle.DESTROY;
        }
    }
}
