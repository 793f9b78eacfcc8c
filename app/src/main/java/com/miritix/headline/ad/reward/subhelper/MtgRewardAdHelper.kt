/*
 * Wraps the Mintegral rewarded video handler so it fits the shared helper contract. initAdLoader
 * must run first, because it creates the handler and the inner listener once and starts a load.
 * The listener drives the state: a successful video load sets ready and clears the failure count,
 * and showing marks the ad skipped until the video completes. Load or show failures raise mFailNum
 * and call reLoadAd, which reloads straight away or, after FAIL_COUNT failures, waits DELAY_TIME
 * seconds first. When the ad closes, the recorded status goes to the close listener.
 */
package com.miritix.headline.ad.reward.subhelper

import android.app.Activity
import com.miritix.headline.ad.base.BaseSubADHelper
import com.miritix.headline.util.LogUtil
import com.mintegral.msdk.out.MTGRewardVideoHandler
import com.mintegral.msdk.out.RewardVideoListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class MtgRewardAdHelper : BaseSubADHelper() {

    private var mRewardVideoHandler: MTGRewardVideoHandler? = null
    private var mRewardVideoListener: RewardVideoListener? = null

    /**
     * Does nothing until initAdLoader has created the handler, and the handler's own readiness
     * check guards the show.
     */
    override fun showAd(activity: Activity) {
        mRewardVideoHandler?.apply {
            if (isReady) {
                LogUtil.logError("MtgRewardAdHelper --> mtg reward show")
                show("1")
            }
        }
    }

    override fun initAdLoader(activity: Activity) {

        // The null checks keep the same handler and listener across repeated calls, so calling
        // init again only re-registers the listener and starts another load.
        if (mRewardVideoHandler == null) {
            mRewardVideoHandler = MTGRewardVideoHandler(activity,"YOUR_MINTEGRAL_UNIT_ID")
        }

        if (mRewardVideoListener == null) {
            mRewardVideoListener = MintegralRewardListener(activity)
        }
        mRewardVideoHandler?.setRewardVideoListener(mRewardVideoListener)
        mRewardVideoHandler?.playVideoMute(2)
        mRewardVideoHandler?.load()
        LogUtil.logError("MtgRewardAdHelper --> mtg reward init")
    }

    override fun reLoadAd(activity: Activity) {
        // Example: with FAIL_COUNT at 10, failures one to nine reload at once; the tenth failure
        // makes mFailNum 10, so no load is made and the retry waits 600 seconds.
        if (mFailNum < BaseSubADHelper.FAIL_COUNT) {
            mRewardVideoHandler?.load()
            LogUtil.logError("MtgRewardAdHelper --> mtg reward reload")
        } else {
            // too many failures: reset the counter and retry after DELAY_TIME seconds
            val delayDispose: Disposable
                    = Observable.just(0)
                     .delay(DELAY_TIME, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // Resetting the count before the recursive call sends that call into the
                        // immediate-load branch.
                        mFailNum = 0
                        LogUtil.logMessage("MtgRewardAdHelper --> mtg rewardAd delay finish")
                        reLoadAd(activity)
                    }
            // The pending delayed retry goes into the shared composite so it can be disposed of
            // with the other subscriptions held there.
            if (mCompositeDisposable == null) {
                mCompositeDisposable = CompositeDisposable()
            }
            mCompositeDisposable?.add(delayDispose)
            LogUtil.logError("MtgRewardAdHelper --> mtg reward delay load")
        }

    }

    inner class MintegralRewardListener(private val activity: Activity) : RewardVideoListener{
        override fun onAdClose(isCompleteView: Boolean, rewardName: String?, rewardAmount: Float) {
            LogUtil.logError("MtgRewardAdHelper --> mtg reward is complete: $isCompleteView ")
            // This is skipped, set in onAdShow, unless onVideoComplete replaced it with complete;
            // it stays null only if neither callback has run yet.
            val finishStatus = adFinishStatus
            LogUtil.logError("MtgRewardAdHelper --> mtg reward fisish status : $finishStatus")
            finishStatus?.apply {
                mAdCloseListener?.rewardAdClosed(this)
            }
        }

        override fun onShowFail(code: String?) {
            LogUtil.logError("MtgRewardAdHelper --> mtg reward show fail :$code")
            code?.apply{ adShowError(this,"GLADFromMintegral") }
            mFailNum++
            reLoadAd(activity)
        }

        override fun onVideoLoadFail(error: String?) {
            error?.apply{ adShowError(this,"GLADFromMintegral")}
            LogUtil.logError("MtgRewardAdHelper --> mtg reward video load fail :$error")
            mFailNum++
            reLoadAd(activity)
        }

        override fun onEndcardShow(unitId: String?) {}

        override fun onLoadSuccess(unitId: String?) {
            LogUtil.logError("MtgRewardAdHelper --> mtg reward load success")
        }

        override fun onVideoAdClicked(unitId: String?) {}

        override fun onVideoComplete(unitId: String?) {
            adDidCloseWithFinishStatus(rewardADFinishStatusComplete,"GLADFromMintegral")
            LogUtil.logError("MtgRewardAdHelper --> mtg reward status: $adFinishStatus ")
            // Loading the next ad as soon as this one completes keeps one ready for the next show.
            reLoadAd(activity)
        }

        override fun onVideoLoadSuccess(unitId: String?) {
            LogUtil.logError("MtgRewardAdHelper --> mtg reward video load success")
            ready = true
            mFailNum = 0
        }

        override fun onAdShow() {
            adDidCloseWithFinishStatus(rewardADFinishStatusSkiped,"GLADFromMintegral")
            LogUtil.logError("MtgRewardAdHelper --> mtg reward ad showing")
            ready = false
        }

    }
}
