/*
 * Fills a small and a big ad slot with banners, trying AdMob first and switching to Facebook
 * Audience Network only when AdMob reports a failed load. loadBanners and loadBigBanner each
 * create a fresh AdmobBannerHelper. Its ready listener attaches the view to the caller's
 * FrameLayout, and its failure listener starts the matching Facebook helper, whose own failure
 * hides the container with GONE. The four helper fields keep whatever was created last, and
 * destroy uses them to release the views. The listeners capture the Activity and layouts passed
 * in, so those stay referenced until the helpers are dropped.
 */
package com.miritix.headline.ad.banner.manager

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.miritix.headline.ad.banner.provider.AdmobBannerHelper
import com.miritix.headline.ad.banner.provider.FacebookBannerHelper
import com.google.android.gms.ads.AdView

/**
 * 横幅广告管理类
 */
class BannerAdManager {

    /**
     * Adds the loaded AdMob view to the given container; nothing is added if the load fails. An
     * auto-refresh reports the same view again, which is then already in place.
     */
    class AdmobViewAttacher(private val layout: FrameLayout) :
        AdmobBannerHelper.AdmobAdReadyListener {
        /**
         * Android's addView rejects a child that already has a parent, so the check skips a view
         * already attached here or anywhere else.
         */
        override fun onAdReady(view: AdView?) {
            if (view?.parent == null) layout.addView(view)
        }
    }

    /**
     * Failure listener for the big AdMob slot that hands the same Activity and container to the
     * manager's Facebook big-banner path; as a nested class it is allowed to call that private
     * method.
     */
    class FacebookBigBannerInitializer(
        private val manager: BannerAdManager,
        private val activity: Activity,
        private val layout: FrameLayout
    ) : AdmobBannerHelper.AdmobLoadFailedListener {
        override fun onLoadFailed() {
            manager.initFacebookBigBanner(activity, layout)
        }
    }

    companion object {
        /**
         * Built on first access under a lock, so concurrent first callers get one manager and
         * share its helper fields.
         */
        val INSTANCE: BannerAdManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BannerAdManager()
        }

        /**
         * Accessor for Java-style callers; it returns the same lazily created instance as
         * INSTANCE.
         */
        fun getInstance() = INSTANCE
    }

    /**
     * 小的可能是50左右dp的banner广告
     */
    private var admobSmallHelper: AdmobBannerHelper? = null
    /**
     * Readable from outside, unlike the small AdMob helper; it is null before loadBigBanner and
     * again after destroy.
     */
    var admobHelper: AdmobBannerHelper? = null
    internal var facebookSmallHelper: FacebookBannerHelper? = null
    internal var facebookBigHelper: FacebookBannerHelper? = null

    /**
     * 加载banner广告
     */
    fun loadBanners(activity: Activity, flSmallLayout: FrameLayout) {
        // Each call replaces any earlier helper in this field, so destroy only reaches the most
        // recent one.
        admobSmallHelper = AdmobBannerHelper()
        admobSmallHelper?.let {
            it.initSmallBanner(activity)
            it.setAdReadyListener(AdmobViewAttacher(flSmallLayout))
            it.setLoadFailedListener(object : AdmobBannerHelper.AdmobLoadFailedListener {
                override fun onLoadFailed() {
                    // The Facebook path starts only on an AdMob failure; after a successful AdMob
                    // load facebookSmallHelper stays null.
                    initFacebookSmallBanner(activity, flSmallLayout)
                }
            })
        }
    }

    /**
     * 加载大banner广告: AdMob first, the Facebook big banner when it fails
     */
    fun loadBigBanner(activity: Activity, flBigLayout: FrameLayout) {
        admobHelper = AdmobBannerHelper()
        admobHelper?.let {
            it.initBigBanner(activity)
            it.setAdReadyListener(AdmobViewAttacher(flBigLayout))
            it.setLoadFailedListener(FacebookBigBannerInitializer(this, activity, flBigLayout))
        }
    }

    /**
     * 获取一个fackbook大的banner广告
     */
    private fun initFacebookBigBanner(activity: Activity, flBigLayout: FrameLayout) {
        // The Facebook big helper is created only here, so each AdMob big-banner failure builds
        // and loads one new Facebook view.
        facebookBigHelper = FacebookBannerHelper()
        facebookBigHelper?.let {
            it.initBigBanner(activity)
            it.setAdReadyListener(object : FacebookBannerHelper.FacebookAdReadyListener {
                override fun onAdReady(view: com.facebook.ads.AdView?) {
                    if (view?.parent == null) flBigLayout.addView(view)
                }
            })
            it.setLoadFailedListener(object : FacebookBannerHelper.FacebookLoadFailedListener {
                override fun onLoadFailed() {
                    // When both networks have failed, the slot is collapsed instead of being left
                    // as blank space; nothing in this class sets it visible again.
                    flBigLayout.visibility = View.GONE
                }
            })
        }
    }

    /**
     * 获取一个fackbook的小banner广告
     */
    private fun initFacebookSmallBanner(activity: Activity, flSmallLayout: FrameLayout) {
        facebookSmallHelper = FacebookBannerHelper()
        facebookSmallHelper?.also {
            it.initSmallBanner(activity)
            it.setAdReadyListener(object : FacebookBannerHelper.FacebookAdReadyListener {
                override fun onAdReady(view: com.facebook.ads.AdView?) {
                    if (view?.parent == null) flSmallLayout.addView(view)
                }
            })
            it.setLoadFailedListener(object : FacebookBannerHelper.FacebookLoadFailedListener {
                override fun onLoadFailed() {
                    flSmallLayout.visibility = View.GONE
                }
            })
        }
    }

    /**
     * Inside each run block, smallAdView and the listener fields resolve to the helper, while the
     * assignment to the helper field resolves to this manager, so each view is destroyed before
     * the manager drops its reference.
     */
    fun destroy() {
        admobSmallHelper?.run {
            smallAdView?.destroy()
            smallAdListener = null
            admobSmallHelper = null
        }
        admobHelper?.run {
            bigAdView?.destroy()
            bigAdListener = null
            admobHelper = null
        }
        // The Facebook blocks destroy only the views; their listener fields are left as they are.
        facebookSmallHelper?.run {
            smallAdView?.destroy()
            facebookSmallHelper = null
        }
        facebookBigHelper?.run {
            bigAdView?.destroy()
            facebookBigHelper = null
        }
    }
}
