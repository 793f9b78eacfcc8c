/*
 * Holds the ad unit and placement identifiers for each ad slot, each chosen once when the object
 * is first loaded by comparing BuildConfig.BUILD_TYPE with the exact, case-sensitive string
 * "Release". The first six values use the AdMob "ca-app-pub-" unit ID format outside Release. The
 * last four are placements for a second ad network.
 */
package com.miritix.headline.config

import com.miritix.headline.BuildConfig

// Builds other than "Release" use the networks' test ad units.
object AdUnitIds {
    val splashAdUnitId: String = when (BuildConfig.BUILD_TYPE) {
        "Release" -> "YOUR_ADMOB_AD_UNIT_ID_SPLASH"
        else -> "ca-app-pub-3940256099942544/5224354917"
    }

    val bannerAdUnitId: String = when (BuildConfig.BUILD_TYPE) {
        "Release" -> "YOUR_ADMOB_AD_UNIT_ID_BANNER"
        else -> "ca-app-pub-3940256099942544/2247696110"
    }

    val interstitialAdUnitId: String = when (BuildConfig.BUILD_TYPE) {
        "Release" -> "YOUR_ADMOB_AD_UNIT_ID_INTERSTITIAL"
        else -> "ca-app-pub-3940256099942544/2247696110"
    }

    val nativeAdUnitId: String = when (BuildConfig.BUILD_TYPE) {
        "Release" -> "YOUR_ADMOB_AD_UNIT_ID_NATIVE"
        else -> "ca-app-pub-3940256099942544/6300978111"
    }

    val rewardedAdUnitId: String = when (BuildConfig.BUILD_TYPE) {
        "Release" -> "YOUR_ADMOB_AD_UNIT_ID_REWARDED"
        else -> "ca-app-pub-3940256099942544/6300978111"
    }

    val feedAdUnitId: String = when (BuildConfig.BUILD_TYPE) {
        "Release" -> "YOUR_ADMOB_AD_UNIT_ID_FEED"
        else -> "ca-app-pub-3940256099942544/1033173712"
    }

    /**
     * Outside Release, the value is the Release placement ID text prefixed with a test ad type and
     * '#', for example VID_HD_16_9_15S_APP_INSTALL#YOUR_FB_PLACEMENT_ID_VIDEO_A.
     */
    val videoInstallPlacementA: String = when (BuildConfig.BUILD_TYPE) {
        "Release" -> "YOUR_FB_PLACEMENT_ID_VIDEO_A"
        else -> "VID_HD_16_9_15S_APP_INSTALL#YOUR_FB_PLACEMENT_ID_VIDEO_A"
    }

    val videoInstallPlacementB: String = when (BuildConfig.BUILD_TYPE) {
        "Release" -> "YOUR_FB_PLACEMENT_ID_VIDEO_B"
        else -> "VID_HD_16_9_15S_APP_INSTALL#YOUR_FB_PLACEMENT_ID_VIDEO_B"
    }

    val imageLinkPlacementA: String = when (BuildConfig.BUILD_TYPE) {
        "Release" -> "YOUR_FB_PLACEMENT_ID_IMAGE_A"
        else -> "IMG_16_9_LINK#YOUR_FB_PLACEMENT_ID_IMAGE_A"
    }

    val imageLinkPlacementB: String = when (BuildConfig.BUILD_TYPE) {
        "Release" -> "YOUR_FB_PLACEMENT_ID_IMAGE_B"
        else -> "IMG_16_9_LINK#YOUR_FB_PLACEMENT_ID_IMAGE_B"
    }
}
