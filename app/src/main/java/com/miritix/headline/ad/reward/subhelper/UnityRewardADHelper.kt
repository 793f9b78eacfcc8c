/*
 * Adapts the Unity Ads SDK, used through its static UnityAds calls, to the shared helper contract.
 * initAdLoader initializes the SDK with an inner listener, and the SDK loads ads itself, so
 * reLoadAd has nothing to do. The listener marks readiness, records the finish status across start
 * and finish, and passes that status to the close listener. Errors are stored by their enum
 * ordinal.
 */
package com.miritix.headline.ad.reward.subhelper

import android.app.Activity
import com.miritix.headline.ad.base.BaseSubADHelper
import com.miritix.headline.util.LogUtil
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds

class UnityRewardADHelper : BaseSubADHelper() {

    override fun showAd(activity: Activity) {
        // Checks the SDK's own readiness rather than the ready flag that the listener keeps.
        if(UnityAds.isReady()){
            LogUtil.logMessage("UnityRewardADHelper --> unity reward showing")
            UnityAds.show(activity)
        }
    }

    override fun initAdLoader(activity: Activity) {

        UnityAds.initialize(activity,"YOUR_UNITY_GAME_ID",UnityRewardListener())
        LogUtil.logMessage("UnityRewardADHelper --> admob rewardAd init")
    }

    override fun reLoadAd(activity: Activity) {

    }

    inner class UnityRewardListener : IUnityAdsListener{
        override fun onUnityAdsReady(placementId: String?) {
            LogUtil.logMessage("UnityRewardADHelper --> unity is ready")
            ready = true
        }

        // Skipped is recorded at the start, so a show never reports an earlier show's status.
        override fun onUnityAdsStart(placementId: String?) {
            adDidCloseWithFinishStatus(rewardADFinishStatusSkiped,"GLADFromUnity")
        }

        override fun onUnityAdsFinish(placementId: String?, finishState: UnityAds.FinishState?) {
            // A finish state other than SKIPPED or COMPLETED records nothing, so the close
            // listener gets the skipped status recorded at the start.
            if(finishState == UnityAds.FinishState.SKIPPED){
                adDidCloseWithFinishStatus(rewardADFinishStatusSkiped,"GLADFromUnity")
            }
            if(finishState == UnityAds.FinishState.COMPLETED){
                adDidCloseWithFinishStatus(rewardADFinishStatusComplete,"GLADFromUnity")
            }
            // Cleared after each show; onUnityAdsReady sets it again when the SDK has another ad.
            ready = false
            adFinishStatus?.apply {
                mAdCloseListener?.rewardAdClosed(this)
            }
        }

        override fun onUnityAdsError(error: UnityAds.UnityAdsError?, message: String?) {
            // Only the error's ordinal is stored, so error returns an Int and the message is
            // dropped.
            error?.apply { adShowError(error.ordinal,"GLADFromUnity")
                LogUtil.logMessage("UnityRewardADHelper --> unity load fail : errorCode --> ${error.ordinal}")}
        }

    }
}
