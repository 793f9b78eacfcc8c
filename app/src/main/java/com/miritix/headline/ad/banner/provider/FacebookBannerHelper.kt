/*
 * Creates and loads Facebook Audience Network AdViews: a banner 50 dp high and a rectangle 250 dp
 * high. Results are reported through this helper's own listener interfaces. Each init method
 * builds, wires and loads its view only when none exists yet, so a second call on the same helper
 * only logs. A load error passes any message to adShowError, logs the code and message, and
 * notifies loadFailedListener. A successful load passes the view to adReadyListener and then sets
 * ready. The BaseSubADHelper overrides are empty.
 */
package com.miritix.headline.ad.banner.provider

import android.app.Activity
import com.miritix.headline.ad.base.BaseSubADHelper
import com.miritix.headline.config.AdUnitIds
import com.miritix.headline.util.LogUtil
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView

class FacebookBannerHelper : BaseSubADHelper() {

    var smallAdView: AdView? = null

    var bigAdView: AdView? = null

    var smallAdListener: AdListener? = null

    var bigAdListener: AdListener? = null

    override fun initAdLoader(activity: Activity) {

    }

    override fun showAd(activity: Activity) {

    }

    override fun reLoadAd(activity: Activity) {

    }

    /**
     * 创建并加载fackbook小横幅广告
     */
    fun initSmallBanner(activity: Activity) {
        // This guard covers both creation and loading; onError does not clear the view, so calling
        // again after a failure does not retry.
        if (smallAdView == null) {
            // Placement A serves the small slot and placement B the big one, and both are fixed
            // when the view is constructed.
            smallAdView = AdView(activity, AdUnitIds.imageLinkPlacementA, AdSize.BANNER_HEIGHT_50)
            if (smallAdListener == null) {
                smallAdListener = object : AdListener {
                    override fun onError(ad: Ad?, e: AdError?) {
                        // adShowError runs only when the SDK supplies a message; the log line runs
                        // either way and prints null for missing fields.
                        e?.errorMessage?.let {
                            adShowError(it, "GLADFromFaceBook")
                        }
                        LogUtil.logMessage("FacebookBannerADHelper --> fackbook small banner load fail : ${e?.errorCode} -- ${e?.errorMessage}")
                        loadFailedListener?.onLoadFailed()
                    }

                    override fun onAdLoaded(ad: Ad?) {
                        // Reports the view field rather than the ad argument, so the receiver gets
                        // the same view that was added to the listener.
                        adReadyListener?.onAdReady(smallAdView)
                        LogUtil.logMessage("FacebookBannerADHelper --> fackbook small banner load success")
                        ready = true
                    }

                    override fun onAdClicked(ad: Ad?) {
                    }

                    override fun onLoggingImpression(ad: Ad?) {
                    }
                }
            }
            // The listener is attached before loadAd so that the result of this load reaches it.
            smallAdView?.setAdListener(smallAdListener)
            smallAdView?.loadAd()
        }
        // Logs on every call, even when the guard skipped creating and loading.
        LogUtil.logMessage("FacebookBannerADHelper --> fackbook small banner init")
    }

    /**
     * 创建并加载fackbook大横幅广告
     */
    fun initBigBanner(activity: Activity) {
        if (bigAdView == null) {
            // A 250 dp tall rectangle, paired with the AdMob MEDIUM_RECTANGLE for the big slot.
            bigAdView = AdView(activity, AdUnitIds.imageLinkPlacementB, AdSize.RECTANGLE_HEIGHT_250)
            if (bigAdListener == null) {
                bigAdListener = object : AdListener {
                    override fun onError(ad: Ad?, e: AdError?) {
                        e?.errorMessage?.let {
                            adShowError(it, "GLADFromFaceBook")
                        }
                        LogUtil.logMessage("FacebookBannerADHelper --> fackbook big banner load fail : ${e?.errorCode} -- ${e?.errorMessage}")
                        // The manager responds to this by hiding the big container, because no
                        // further network is tried.
                        loadFailedListener?.onLoadFailed()
                    }

                    override fun onAdLoaded(ad: Ad?) {
                        adReadyListener?.onAdReady(bigAdView)
                        LogUtil.logMessage("FacebookBannerADHelper --> fackbook big banner load success")
                        ready = true
                    }

                    override fun onAdClicked(ad: Ad?) {
                    }

                    override fun onLoggingImpression(ad: Ad?) {
                    }
                }
            }
            bigAdView?.setAdListener(bigAdListener)
            bigAdView?.loadAd()
        }
        // Like the small path, this logs even when nothing was loaded.
        LogUtil.logMessage("FacebookBannerADHelper --> fackbook big banner init")
    }

    /**
     * Shared by both sizes; the manager gives each slot its own helper, so only one size reports
     * through them.
     */
    private var loadFailedListener: FacebookLoadFailedListener? = null
    private var adReadyListener: FacebookAdReadyListener? = null

    fun setLoadFailedListener(listener: FacebookLoadFailedListener) {
        loadFailedListener = listener
    }

    fun setAdReadyListener(listener: FacebookAdReadyListener) {
        adReadyListener = listener
    }

    interface FacebookLoadFailedListener {
        fun onLoadFailed()
    }

    interface FacebookAdReadyListener {
        fun onAdReady(view: AdView?)
    }
}
