package com.miritix.headline.ad

import android.app.Activity
import com.miritix.headline.ad.adhelper.interAd.singletonHelper.SingletonGLInterADHelper
import com.miritix.headline.ad.reward.singleton.SingletonGLRewardADHelper

/**
 * The screens' entry to the ads: interstitials through SingletonGLInterADHelper, rewarded ads
 * through SingletonGLRewardADHelper.
 */
class AdSdk {

    /**
     * Takes no arguments; setListener wraps it and drops the adFrom string that the rewarded
     * helper passes.
     */
    interface AdFromListener {
        fun onAdFrom()
    }

    /**
     * Starts loading the interstitials; the rewarded ads load through
     * SingletonGLRewardADHelper.adLoad.
     */
    fun adLoad(activity: Activity) {
        SingletonGLInterADHelper.INSTANCE.adLoad(activity)
    }

    /**
     * isReward is passed to the interstitial helper. When no interstitial is ready, it shows the
     * reward-success toast instead of the no-more-ads toast.
     */
    fun showAd(activity: Activity, isReward: Boolean) {
        SingletonGLInterADHelper.INSTANCE.showInterAd(activity, isReward)
    }

    // isReward keeps the callers' form; the rewarded helper needs only the activity.
    fun showRewardAd(activity: Activity, isReward: Boolean) {
        SingletonGLRewardADHelper.INSTANCE.showRewardAd(activity)
    }

    /**
     * Replaces the rewarded helper's listener; it is called once a rewarded ad completes.
     */
    fun setListener(listener: AdFromListener) {
        SingletonGLRewardADHelper.INSTANCE.setListener(
            object : SingletonGLRewardADHelper.AdFromListener {
                override fun onAdFrom(adFrom: String) {
                    listener.onAdFrom()
                }
            })
    }

    companion object {
        val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AdSdk() }

        // Both forms the callers use; the property's JVM name keeps clear of getInstance().
        @get:JvmName("instance")
        val instance: AdSdk
            get() = INSTANCE

        /**
         * Same shared instance as INSTANCE and instance.
         */
        fun getInstance() = INSTANCE
    }
}
