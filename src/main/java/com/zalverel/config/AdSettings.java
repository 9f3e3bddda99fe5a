package com.zalverel.config;

import com.google.gson.annotations.SerializedName;
import com.zalverel.config.type.AdPlatform;
import com.zalverel.config.type.AdPosition;

/** The "ad_settings" part of the config: banner, interstitial and native list ads. */
public class AdSettings {
    @SerializedName("platform")
    public AdPlatform platform = AdPlatform.NONE;

    @SerializedName("admob_app_id")
    public String admobAppId = "";

    /** Shown by the AdMob consent form. */
    @SerializedName("privacy_policy_url")
    public String privacyPolicyUrl = "";

    @SerializedName("banner_position")
    public AdPosition bannerPosition = AdPosition.BOTTOM;

    /** Banner shown to subscribers on tablets / phones too. */
    @SerializedName("tablet_banner_ad_show")
    public boolean isTabletBannerAdShow = false;

    @SerializedName("phone_banner_ad_show")
    public boolean isPhoneBannerAdShow = false;

    @SerializedName("banner_unit_id")
    public String bannerUnitId = "";

    @SerializedName("interstitial_unit_id")
    public String interstitialUnitId = "";

    /** An interstitial every this many articles. */
    @SerializedName("interstitial_interval")
    public int interstitialInterval = 3;

    @SerializedName("native_ad_unit_id")
    public String nativeAdUnitId = "";

    /** Native ad template name, handed to ListPostAdapterWrapper as is. */
    @SerializedName("native_ad_type")
    public String nativeAdType = "";

    /** A native ad every this many list rows. */
    @SerializedName("native_ad_interval")
    public int nativeAdInterval = 5;

    /** Height of a native ad row, handed to ListPostAdapterWrapper as is. */
    @SerializedName("native_ad_article_height")
    public int nativeAdArticleHeight = 0;

    public static AdSettings instance() {
        return Config.instance().adSettings;
    }
}
