/*
 * Loads and shows an AdMob rewarded ad and retries loads that fail. initAdLoader builds the
 * RewardedAd and its load callback only when they are missing and then starts a load; a success
 * resets mFailNum and sets ready, while a failure raises mFailNum and calls reLoadAd. reLoadAd
 * clears both objects and loads again at once while mFailNum is below FAIL_COUNT; otherwise it
 * waits DELAY_TIME seconds, resets the count and tries again. showAd shows only a loaded ad; its
 * callback reports statuses through adDidCloseWithFinishStatus and hands adFinishStatus to the
 * close listener when the ad closes.
 */
package com.miritix.headline.ad.reward.subhelper

import android.app.Activity
import com.miritix.headline.ad.base.BaseSubADHelper
import com.miritix.headline.config.AdUnitIds
import com.miritix.headline.util.LogUtil
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class AdmobRewardADHelper: BaseSubADHelper() {

    private var rewardedAd : RewardedAd ?= null

    private var loadCallback:RewardedAdLoadCallback ?=null

    private var showCallback:RewardedAdCallback ?=null

    override fun initAdLoader(activity: Activity) {
        // The null checks let repeated calls reuse the ad and callback; reLoadAd sets both to null
        // beforehand so that a retry builds fresh ones.
        if(rewardedAd == null){
            rewardedAd = RewardedAd(activity, AdUnitIds.splashAdUnitId)
        }

        if (loadCallback == null){
            loadCallback = object : RewardedAdLoadCallback() {

                override fun onRewardedAdFailedToLoad(errorCode: Int) {
                    adShowError(errorCode,"GLADFromAdMob")
                    // The count rises before reLoadAd reads it, so this failure is included: if
                    // FAIL_COUNT were 3, counting from zero, the first two failures retry at once
                    // and the third waits.
                    mFailNum++
                    reLoadAd(activity)
                    LogUtil.logMessage("AdmobRewardADHelper --> admob load fail : errorCode --> $errorCode")
                }

                override fun onRewardedAdLoaded() {
                    // Ad successfully loaded.
                    mFailNum = 0
                    ready = true
                    LogUtil.logMessage("AdmobRewardADHelper --> admob load success")
                }
            }
        }

        rewardedAd?.loadAd(AdRequest.Builder().build(), loadCallback)
        LogUtil.logMessage("AdmobRewardADHelper --> admob rewardAd init")
    }

    override fun reLoadAd(activity: Activity) {
        // Also called from the show callback after the ad opens or fails to show, so a new ad
        // starts loading while the current one is in use.
        if (mFailNum < FAIL_COUNT){
            LogUtil.logMessage("AdmobRewardADHelper --> admob rewardAd reload")
            rewardedAd = null
            loadCallback = null
            initAdLoader(activity)
        }else{
            //延时后再重新请求一次
            val delayDisposable = Observable.just(0).delay(DELAY_TIME, TimeUnit.SECONDS).subscribeOn(
                Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // Resetting before reLoadAd makes that call take the immediate branch
                        // instead of scheduling another delay.
                        mFailNum = 0
                        LogUtil.logMessage("AdmobRewardADHelper --> admob rewardAd delay finish")
                        reLoadAd(activity)
                    }
            // The delay subscription is kept in mCompositeDisposable, which is created on first
            // need.
            if (mCompositeDisposable == null){
                mCompositeDisposable = CompositeDisposable()
            }
            mCompositeDisposable?.add(delayDisposable)
            LogUtil.logMessage("AdmobRewardADHelper --> admob rewardAd delay ")
        }
    }

    override fun showAd(activity: Activity) {
        rewardedAd?.apply {

            // An ad that has not finished loading is not shown, and no status is reported.
            if (isLoaded){
                LogUtil.logMessage("AdmobRewardADHelper --> admob reward showing")

                if (showCallback == null){
                    showCallback = object : RewardedAdCallback() {
                        override fun onUserEarnedReward(reward: RewardItem) {
                            // User earned reward.
                            adDidCloseWithFinishStatus(rewardADFinishStatusComplete,"GLADFromAdMob")
                            super.onUserEarnedReward(reward)
                        }


                        override fun onRewardedAdFailedToShow(errorCode: Int) {
                            adShowError(errorCode,"GLADFromAdMob")
                            reLoadAd(activity)
                            super.onRewardedAdFailedToShow(errorCode)
                        }

                        override fun onRewardedAdOpened() {
                            LogUtil.logMessage("AdmobRewardADHelper --> admob reward open")
                            // Opening clears ready and starts loading the next ad, and reports the
                            // skipped status first; onUserEarnedReward reports complete later if
                            // the user earns the reward.
                            ready = false
                            reLoadAd(activity)
                            adDidCloseWithFinishStatus(rewardADFinishStatusSkiped,"GLADFromAdMob")
                            super.onRewardedAdOpened()
                        }

                        override fun onRewardedAdClosed() {
                            LogUtil.logMessage("AdmobRewardADHelper --> admob reward close")
                            // The close listener is called only when adFinishStatus is not null.
                            adFinishStatus?.apply {
                                mAdCloseListener?.rewardAdClosed(this)
                            }
                            LogUtil.logMessage("AdmobRewardADHelper --> admob reward status $adFinishStatus")
                            super.onRewardedAdClosed()
                        }
                    }
                }

                rewardedAd?.apply {
                    show(activity,showCallback)
                }


            }
        }

    }
}
