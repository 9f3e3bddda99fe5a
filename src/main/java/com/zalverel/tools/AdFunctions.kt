package com.zalverel.tools

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.zalverel.application.AppPreferences
import com.zalverel.config.AdSettings
import com.zalverel.config.type.AdPlatform

object AdFunctions {

    /**
     * True when an ad may be requested: the platform is AdMob or Ad Manager, the unit id is set,
     * the user allows advertising ("privacy_advertising") and is neither a subscriber nor signed in.
     */
    @JvmStatic
    fun isAdAllowed(platform: AdPlatform?, unitId: String?): Boolean =
        (platform == AdPlatform.ADMOB || platform == AdPlatform.GAM) &&
                !unitId.isNullOrEmpty() &&
                AppPreferences.getValue("privacy_advertising", true) &&
                !AuthorizeFunctions.isSubscribed() &&
                !AuthorizeFunctions.isAuthorized()

    /**
     * Puts a banner into the container (replacing what it held) and loads it; the banner is
     * destroyed with the lifecycle owner. Nothing is added when ads are not allowed (isAdAllowed).
     *
     * @param position where the banner sits; the ad service takes no placement, so it is not sent
     * @param manageContainer true when the container should follow the ad by itself: shown when
     * an ad loads, gone when none does (for callers without their own listener)
     * @param adUnitId a unit id to use instead of the configured banner unit, or null
     * @param listener told how the load ended, after the container was handled
     */
    @JvmStatic
    fun insertAd(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        container: ViewGroup,
        @Suppress("UNUSED_PARAMETER") position: EventsTracker.AdPosition?,
        manageContainer: Boolean,
        adUnitId: String?,
        listener: AdListener?
    ) {
        val unitId = adUnitId ?: AdSettings.instance().bannerUnitId
        if (!isAdAllowed(AdSettings.instance().platform, unitId)) {
            if (manageContainer) container.visibility = View.GONE
            return
        }
        val adView = AdView(context)
        adView.setAdUnitId(unitId)
        adView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                if (manageContainer) container.visibility = View.VISIBLE
                listener?.onAdLoaded()
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                if (manageContainer) container.visibility = View.GONE
                listener?.onAdFailedToLoad(error)
            }
        })
        container.removeAllViews()
        container.addView(
            adView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) adView.destroy()
        })
        adView.loadAd(AdRequest.Builder().build())
    }
}
