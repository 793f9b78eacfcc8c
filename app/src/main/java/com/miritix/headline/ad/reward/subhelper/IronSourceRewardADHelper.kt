/*
 * Wraps the global rewarded video API of the ironSource SDK. initAdLoader initialises the SDK for
 * rewarded video and registers a single listener: it sets ready when availability turns true,
 * reports the skipped status on open and the complete status on reward, and on close passes
 * adFinishStatus to the close listener on the UI thread. showAd shows a video only when the SDK
 * reports one available, reLoadAd does nothing, and the companion forwards activity lifecycle
 * events to the SDK.
 */
package com.miritix.headline.ad.reward.subhelper

import android.app.Activity
import com.miritix.headline.ad.base.BaseSubADHelper
import com.miritix.headline.util.LogUtil
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.RewardedVideoListener

class IronSourceRewardADHelper : BaseSubADHelper() {

    override fun initAdLoader(activity: Activity) {
        IronSource.init(activity, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.REWARDED_VIDEO)


        //set the IronSource Mediation Sdk rewarded video listener
        IronSource.setRewardedVideoListener(object : RewardedVideoListener {
            override fun onRewardedVideoAdClosed() {
                // The close report is posted to the activity's UI thread, so the close listener
                // runs there.
                activity.runOnUiThread {
                    adFinishStatus?.apply {
                        mAdCloseListener?.rewardAdClosed(this)
                    }
                }

                LogUtil.logMessage("IronSourceRewardADHelper --> ironsource rewardAd close")
                LogUtil.logMessage("IronSourceRewardADHelper --> ironsource rewardAd status : $adFinishStatus")
            }

            override fun onRewardedVideoAdRewarded(placement: Placement?) {
                adDidCloseWithFinishStatus(rewardADFinishStatusComplete,"GLADFromIronSource")
            }

            override fun onRewardedVideoAdOpened() {
                // Reporting skipped on open means a close without a reward callback carries that
                // status; onRewardedVideoAdRewarded reports complete when the reward is earned.
                adDidCloseWithFinishStatus(rewardADFinishStatusSkiped,"GLADFromIronSource")
                ready = false
            }

            override fun onRewardedVideoAdClicked(placement: Placement?) {

            }

            override fun onRewardedVideoAdShowFailed(error: IronSourceError?) {
                // A null error is neither reported nor logged.
                if (error != null){
                    adShowError(error.errorMessage,"GLADFromIronSource")
                    LogUtil.logMessage("IronSourceRewardADHelper --> ironsource reward show fail , errorCode : ${error.errorCode} and errorMsg: ${error.errorMessage}")
                }
            }

            override fun onRewardedVideoAvailabilityChanged(isAvailable: Boolean) {
                LogUtil.logMessage("IronSourceRewardADHelper --> ironsource rewardAd available : $isAvailable")
                // Only a true availability sets ready; a false one leaves it as it was, and
                // opening an ad clears it.
                if (isAvailable) {
                    ready = true
                }
            }
        })
        LogUtil.logMessage("IronSourceRewardADHelper --> ironsource rewardAd init")
    }

    override fun reLoadAd(activity: Activity) {

    }

    override fun showAd(activity: Activity) {
        // When no video is available nothing is shown and no callback follows.
        IronSource.isRewardedVideoAvailable().let {
            if (it){
                LogUtil.logMessage("IronSourceRewardADHelper --> ironSource reward showing")
                IronSource.showRewardedVideo()
            }
        }
    }

    companion object {
        @JvmStatic
        fun onResume(activity: Activity) {
            // The SDK's activity lifecycle calls, reached through
            // SingletonGLRewardADHelper.onResume and onPause.
            IronSource.onResume(activity)
        }

        @JvmStatic
        fun onPause(activity: Activity) {
            IronSource.onPause(activity)
        }
    }

}
