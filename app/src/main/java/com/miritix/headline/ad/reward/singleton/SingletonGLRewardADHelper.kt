/*
 * Chooses a ready rewarded video from several ad network helpers, shows it and reports to the
 * caller when the reward is earned. The helpers and the ready list live in the companion object,
 * so every instance, including the lazily built INSTANCE, shares them. adLoad should run first:
 * showRewardAd reads the helper fields directly, so a helper not yet created is skipped. It then
 * picks one ready entry at random, shows it and registers a close listener that passes the
 * helper's adFrom to the AdFromListener on the complete status. onResume and onPause forward
 * lifecycle events to ironSource only.
 */
package com.miritix.headline.ad.reward.singleton

import android.app.Activity
import com.miritix.headline.R
import com.miritix.headline.ad.reward.subhelper.AdmobRewardADHelper
import com.miritix.headline.ad.reward.subhelper.IronSourceRewardADHelper
import com.miritix.headline.ad.reward.subhelper.MtgRewardAdHelper
import com.miritix.headline.ad.reward.subhelper.UnityRewardADHelper
import com.miritix.headline.ad.base.BaseSubADHelper
import com.miritix.headline.util.LogUtil
import com.miritix.headline.util.ToastUtil
import kotlin.random.Random

class SingletonGLRewardADHelper {

    interface RewardSink

    interface AdFromListener{
        fun onAdFrom(adFrom: String)
    }

    private var sink: RewardSink ?= null

    /**
     * Set through setListener; it is called only from the close listener built in showRewardAd,
     * and only for the complete status.
     */
    private var listener: AdFromListener?= null


    /**
     * Starts loading on the ironSource, Unity and Mtg helpers, the sources showRewardAd draws from.
     */
    fun adLoad(activity: Activity) {
        getIronSourceHelper()?.initAdLoader(activity)
        getUnityHelper()?.initAdLoader(activity)
        getMtgHelper()?.initAdLoader(activity)
    }

    /**
     * Each call lists every ready ironSource, Unity and Mtg helper afresh, then shows one entry
     * drawn at random from the list.
     */
    fun showRewardAd(activity: Activity) {
        // The list is a companion field shared by every call and instance, so it is emptied before
        // being rebuilt from the helpers' current ready flags.
        readyToShowRewardList.clear()
         ironSourceHelper?.apply {
            if (ready) {
                LogUtil.logMessage("SingletonGLRewardADHelper --> ironSource reward is ready to show")
                readyToShowRewardList.add(2)
            }
        }

        unityHelper?.apply {
            if (ready) {
                LogUtil.logMessage("SingletonGLRewardADHelper --> unity reward is ready to show")
                readyToShowRewardList.add(3)
            }
        }

        mtgHelper?.apply {
            LogUtil.logError("MtgRewardAdHelper --> mtg reward ready is $ready")
            if(ready){
                LogUtil.logMessage("MtgRewardAdHelper --> mtg reward is ready to show")
                readyToShowRewardList.add(4)
            }
        }
        var index = 0

        if (readyToShowRewardList.isNotEmpty()){

            val size = readyToShowRewardList.size
            // Worked example: if ironSource and Mtg are ready the list is [2, 4], size is 2, and
            // nextInt(2) returns 0 or 1; index 1 picks 4, so Mtg is shown.
            index = Random.nextInt(size)

            // ad sources: 1 AdMob, 2 ironSource, 3 Unity, 4 Mtg
            var adHelper = when(readyToShowRewardList[index]){
                1->{
                    if (admobHelper == null){
                        admobHelper = AdmobRewardADHelper()
                    }
                    admobHelper
                }
                2->{
                    getIronSourceHelper()
                }
                3->{
                    getUnityHelper()
                }
                4->{
                    getMtgHelper()
                }
                else->{
                    null
                }
            }

            // Nothing is shown when the drawn value matches no branch and adHelper is null.
            adHelper?.apply {
                showAd(activity)
                setAdCloseListener(object : BaseSubADHelper.AdCloseListener{
                    // finish status codes reported by the sub helpers
                    override fun rewardAdClosed(case: Int) {
                        // Status values other than the two handled here are ignored.
                        when(case){
                            rewardADFinishStatusSkiped->{
                                sink?.let {
                                }
                            }
                            rewardADFinishStatusComplete->{
                                // this@apply is the helper that was shown, so the listener learns
                                // which network delivered the completed ad.
                                listener?.let {
                                    it.onAdFrom(this@apply.adFrom)
                                }
                            }
                        }
                    }
                })
            }


            // The entry that was shown is removed; the list is rebuilt on the next call anyway.
            readyToShowRewardList.removeAt(index)
        }else{
            // Reached when no helper reported ready, including when adLoad was never called.
            ToastUtil.showNormalToastResource(R.string.ad_no_more)
        }


    }

    fun setListener(listener: AdFromListener) {
        this.listener = listener
    }

    // Callers reach these through the instance.
    fun onResume(activity: Activity) = Companion.onResume(activity)

    fun onPause(activity: Activity) = Companion.onPause(activity)

    companion object {

        // Created only by the branch for value 1 in showRewardAd.
        private var admobHelper: AdmobRewardADHelper ?= null

        private var ironSourceHelper: IronSourceRewardADHelper ?=null

        private var unityHelper: UnityRewardADHelper ?=null

        private var mtgHelper : MtgRewardAdHelper ?= null
        
        @JvmStatic
        fun getIronSourceHelper():IronSourceRewardADHelper?{
            if (ironSourceHelper == null){
                ironSourceHelper = IronSourceRewardADHelper()
            }
            return ironSourceHelper
        }

        @JvmStatic
        fun getUnityHelper():UnityRewardADHelper?{
            if (unityHelper == null){
                unityHelper = UnityRewardADHelper()
            }
            return unityHelper
        }

        @JvmStatic
        fun getMtgHelper():MtgRewardAdHelper?{
            if (mtgHelper == null){
                mtgHelper = MtgRewardAdHelper()
            }
            return mtgHelper
        }

        // SYNCHRONIZED builds the instance once even if several threads reach it first at the same
        // time.
        val INSTANCE: SingletonGLRewardADHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SingletonGLRewardADHelper()
        }

        // Both forms the callers use; the property's JVM name keeps clear of getInstance().
        @get:JvmName("instance")
        val instance: SingletonGLRewardADHelper
            get() = INSTANCE

        fun getInstance() = INSTANCE

        private val readyToShowRewardList = ArrayList<Int>()

        fun onResume(activity: Activity){
            // The getter creates the ironSource helper if needed; the call inside goes to the
            // static companion function, so the receiver only serves as a non-null check.
            getIronSourceHelper()?.apply {
                IronSourceRewardADHelper.onResume(activity)
            }
        }

        fun onPause(activity: Activity){
            getIronSourceHelper()?.apply {
                IronSourceRewardADHelper.onPause(activity)
            }
        }
    }
}
