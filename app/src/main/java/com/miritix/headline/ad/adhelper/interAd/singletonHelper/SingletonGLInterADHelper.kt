/*
 * Chooses which of two interstitial ad sources to show and passes the ad's close event to one
 * callback. The helpers and the ready list live in the companion object, so every instance works
 * on the same helpers and list. adLoad must run first: it is the only place the admob helper is
 * created, and it starts loading on both helpers. showInterAd checks each helper's ready flag,
 * shows the first ready one and hooks its close report to closeListener. When neither is ready it
 * shows a toast instead.
 */
package com.miritix.headline.ad.adhelper.interAd.singletonHelper

import android.app.Activity
import com.miritix.headline.R
import com.miritix.headline.ad.interad.subhelper.AdmobInterPageADHelper
import com.miritix.headline.ad.interad.subhelper.MtgInterPageADHelper
import com.miritix.headline.ad.base.BaseSubADHelper
import com.miritix.headline.base.AppContextHolder
import com.miritix.headline.util.ToastUtil

class SingletonGLInterADHelper {

    companion object {

        private var admobHelper: AdmobInterPageADHelper? = null
        /**
         * Creates the mtg helper on first call and returns that same helper afterwards; adLoad and
         * the mtg branch of showInterAd both use it.
         */
        fun getMtgHelper(): MtgInterPageADHelper {
            if(mtgHelper == null) {
                mtgHelper = MtgInterPageADHelper()
            }
            return mtgHelper!!
        }

        private var mtgHelper: MtgInterPageADHelper? = null

        /**
         * Shared by every instance; rebuilt on each showInterAd call, which shows the head entry.
         */
        private val readyInterAdList = ArrayList<Int>()
        // 懒加载，线程安全
        val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SingletonGLInterADHelper() }

    }

    /**
     * Called through the chosen helper's close listener when a shown ad closes, or when a helper
     * reports a failure through that listener.
     */
    var closeListener: CloseCallback? = null

    /**
     * Starts loading on the admob and mtg helpers, the sources showInterAd draws from.
     */
    fun adLoad(activity: Activity) {
        // If adLoad has not run, admobHelper stays null and showInterAd can only pick mtg.
        if (admobHelper == null) {
            admobHelper = AdmobInterPageADHelper()
        }
        admobHelper?.initAdLoader(activity)
        getMtgHelper().initAdLoader(activity)
    }

    /**
     * 按就绪顺序展示插页广告，广告类型 ：
     * 1：admob,
     * 4：mtg
     */
    fun showInterAd(activity: Activity,isReward:Boolean) {
        readyInterAdList.clear()
        // The order of these checks sets priority: with both ready the list is [1, 4], so admob is
        // shown.
        if (admobHelper != null && admobHelper!!.ready) {
            readyInterAdList.add(1)
        }
        if(mtgHelper != null && mtgHelper!!.ready){
            readyInterAdList.add(4)
        }
        if (!readyInterAdList.isEmpty()) {
            var helper: BaseSubADHelper? = null
            when (readyInterAdList[0]) {
                1 -> {
                    helper = admobHelper
                }
                4 -> {//mintegral
                    helper = getMtgHelper()
                }
            }
            helper?.showAd(activity)
            // The listener turns the helper's rewardAdClosed report into closeListener.onClose,
            // whatever status is passed.
            helper?.setAdCloseListener(object:BaseSubADHelper.AdCloseListener{
                override fun rewardAdClosed(status:Int) {
                    closeListener?.onClose()
                }
            })
            readyInterAdList.removeAt(0)
        } else {
            // When nothing is ready, a reward request gets the reward success toast and returns
            // early; any other request gets the no more ads toast.
            if (isReward) {
                val rewardText =
                    AppContextHolder.context.getString(R.string.invite_get_reward_success)
                ToastUtil.showRewardToast(rewardText,"")
                return
            }
            ToastUtil.showNormalToastResource(R.string.ad_no_more)
        }
    }

    interface CloseCallback{
        fun onClose()
    }
}
