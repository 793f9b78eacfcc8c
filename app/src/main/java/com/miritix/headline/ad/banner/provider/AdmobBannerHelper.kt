/*
 * Creates and loads AdMob AdViews for two sizes, a 320x50 BANNER and a 300x250 MEDIUM_RECTANGLE,
 * and reports the results through two listener interfaces. initSmallBanner and initBigBanner
 * create the view only if none exists yet, then call loadAd with a type code. loadAd attaches an
 * AdListener, created on first use, and issues a plain AdRequest. That AdListener passes a loaded
 * view to adReadyListener, or clears the view and calls loadFailedListener on failure. The
 * listener fields are read when a callback fires, not at init time. The three BaseSubADHelper
 * overrides do nothing here.
 */
package com.miritix.headline.ad.banner.provider

import android.app.Activity
import com.miritix.headline.ad.base.BaseSubADHelper
import com.miritix.headline.config.AdUnitIds
import com.miritix.headline.util.LogUtil
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class AdmobBannerHelper : BaseSubADHelper() {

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
     * 创建admob小横幅广告并加载
     */
    fun initSmallBanner(activity: Activity) {
        // The view is reused while this helper holds it; a failed load nulls it, so the next call
        // builds a new one.
        if (smallAdView == null) {
            smallAdView = AdView(activity)
            smallAdView?.adSize = AdSize.BANNER
            smallAdView?.adUnitId = AdUnitIds.nativeAdUnitId
        }
        // Code 1001 selects the small-slot branch in loadAd.
        loadAd(1001)
    }

    /**
     * 创建admob大横幅广告并加载
     */
    fun initBigBanner(activity: Activity) {
        if (bigAdView == null) {
            bigAdView = AdView(activity)
            bigAdView?.adSize = AdSize.MEDIUM_RECTANGLE
            bigAdView?.adUnitId = AdUnitIds.nativeAdUnitId
        }
        // Only 1001 is tested in loadAd, so any other value, 1002 included, takes the big-slot
        // branch.
        loadAd(1002)
    }

    /**
     * Public, so an existing view can be loaded again. If the matching view is null, because it
     * was never created or was cleared by a failure, the ?. calls skip the load and only the log
     * line runs.
     */
    fun loadAd(type: Int) {
        val request: AdRequest
        // 1001 表示小横幅广告，其余为大横幅广告
        if (type == 1001) {
            // The listener is built once and reused, so repeated loads keep the same callbacks.
            if (smallAdListener == null)
                initSmallListener()
            smallAdView?.adListener = smallAdListener
            request = AdRequest.Builder().build()
            smallAdView?.loadAd(request)
            LogUtil.logMessage("AdmobBannerADHelper --> admob small banner load")
        } else {
            if (bigAdListener == null)
                initBigListener()
            bigAdView?.adListener = bigAdListener
            request = AdRequest.Builder().build()
            bigAdView?.loadAd(request)
            LogUtil.logMessage("AdmobBannerADHelper --> admob big banner load")
        }
    }

    /**
     * 大横幅广告的监听
     */
    private fun initBigListener() {
        bigAdListener = object : AdListener() {
            override fun onAdClicked() {
                super.onAdClicked()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                adShowError(errorCode, "GLADFromAdMob")
                // After this, loadAd on the big branch does nothing until initBigBanner creates a
                // new view.
                bigAdView = null
                // Called after the field is cleared, so any fallback started from here already
                // sees bigAdView as null.
                loadFailedListener?.onLoadFailed()
                LogUtil.logMessage("AdmobBannerADHelper --> admob big banner load fail + $errorCode")
                super.onAdFailedToLoad(errorCode)
            }

            override fun onAdClosed() {
                // ready follows the most recent event: true after a load, false after the ad is
                // closed.
                ready = false
                super.onAdClosed()
            }

            override fun onAdLoaded() {
                ready = true
                // Runs again for each later successful load of the same view, which is why
                // receivers check whether it is already attached.
                adReadyListener?.onAdReady(bigAdView)
                LogUtil.logMessage("AdmobBannerADHelper --> admob big banner load success")
                super.onAdLoaded()
            }
        }
    }

    /**
     * 横幅广告加载监听
     */
    private fun initSmallListener() {
        smallAdListener = object : AdListener() {
            override fun onAdClicked() {
                super.onAdClicked()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                adShowError(errorCode, "GLADFromAdMob")
                smallAdView = null
                loadFailedListener?.onLoadFailed()
                LogUtil.logMessage("AdmobBannerADHelper --> admob small banner load fail + $errorCode")
                super.onAdFailedToLoad(errorCode)
            }

            override fun onAdClosed() {
                ready = false
                super.onAdClosed()
            }

            override fun onAdLoaded() {
                ready = true
                adReadyListener?.onAdReady(smallAdView)
                LogUtil.logMessage("AdmobBannerADHelper --> admob small banner load success")
                super.onAdLoaded()
            }
        }
    }

    /**
     * Shared by both size branches, so a helper used for both sizes would report both through the
     * same two listeners.
     */
    private var loadFailedListener: AdmobLoadFailedListener? = null
    private var adReadyListener: AdmobAdReadyListener? = null


    fun setLoadFailedListener(listener: AdmobLoadFailedListener) {
        loadFailedListener = listener
    }

    fun setAdReadyListener(listener: AdmobAdReadyListener) {
        adReadyListener = listener
    }

    interface AdmobLoadFailedListener {
        fun onLoadFailed()
    }

    interface AdmobAdReadyListener {
        fun onAdReady(view: AdView?)
    }
}
