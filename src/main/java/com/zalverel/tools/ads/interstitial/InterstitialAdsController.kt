package com.zalverel.tools.ads.interstitial

import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.zalverel.application.BaseApplication
import com.zalverel.config.AdSettings
import com.zalverel.tools.AdFunctions

/**
 * The start-up interstitial: loaded while the splash screen hands over, and shown over the screen
 * in front once it has loaded. Only one is loaded or shown at a time.
 */
class InterstitialAdsController private constructor() {

    private var interstitialAd: AdManagerInterstitialAd? = null
    private var loading = false

    /**
     * Requests the interstitial when ads are allowed (AdFunctions.isAdAllowed) and none is loading
     * or waiting already.
     */
    fun loadInterstitial() {
        val settings = AdSettings.instance()
        if (loading || interstitialAd != null) return
        if (!AdFunctions.isAdAllowed(settings.platform, settings.interstitialUnitId)) return
        loading = true
        AdManagerInterstitialAd.load(
            BaseApplication.getContext(),
            settings.interstitialUnitId,
            AdManagerAdRequest.Builder().build(),
            object : AdManagerInterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                    loading = false
                    this@InterstitialAdsController.interstitialAd = interstitialAd
                    show(interstitialAd)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    loading = false
                    interstitialAd = null
                }
            })
    }

    /**
     * Drops the loaded interstitial, if any, without showing it.
     */
    fun destroyInterstitial() {
        interstitialAd?.fullScreenContentCallback = null
        interstitialAd = null
    }

    private fun show(ad: AdManagerInterstitialAd) {
        val activity = BaseApplication.getCurrentActivity() ?: return
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                interstitialAd = null
            }
        }
        ad.show(activity)
    }

    companion object {
        private val instance = InterstitialAdsController()

        @JvmStatic
        fun getInstance(): InterstitialAdsController = instance
    }
}
