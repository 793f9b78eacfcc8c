/*
 * Wraps a Mintegral interstitial video handler behind the BaseSubADHelper contract, with the same
 * ready flag, failure count and retry logic as the AdMob helper. initAdLoader creates the handler
 * and one listener, each only once, sets the listener and starts a load. Only onLoadSuccess sets
 * ready, and only onAdClose clears it. A failed show and a failed video load each count a failure
 * and reload. Only the failed show and the close notify mAdCloseListener, so a failed video load
 * never ends a caller's wait. reLoadAd retries at once below FAIL_COUNT failures. Otherwise it
 * waits DELAY_TIME seconds, resets the count and retries.
 */
package com.miritix.headline.ad.interad.subhelper

import android.app.Activity
import com.miritix.headline.ad.base.BaseSubADHelper
import com.miritix.headline.util.LogUtil
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class MtgInterPageADHelper :BaseSubADHelper(){

    private var mtgHandler: MTGInterstitialVideoHandler? = null
    private var videoListener: InterstitialVideoListener? = null

    override fun initAdLoader(activity: Activity) {
        if (null == mtgHandler) {
            // The handler keeps the activity of the first call; later calls reuse it and only load
            // again.
            mtgHandler = MTGInterstitialVideoHandler(activity, "YOUR_MINTEGRAL_UNIT_ID")
        }
        if (null == videoListener) {
            videoListener = object : InterstitialVideoListener {
                override fun onShowFail(errorMsg: String?) {
                    // adShowError is reported only when the SDK gives a message; the count, reload
                    // and close notice below run in either case.
                    errorMsg?.run {
                        adShowError(errorMsg,"GLADFromMintegral")
                    }
                    LogUtil.logMessage("MtgInterPageADHelper --> mtg InterPage show fail: $errorMsg")
                    mFailNum ++
                    reLoadAd(activity)
                    // A failed show ends the ad as a close would, so the caller waiting behind it
                    // goes on.
                    mAdCloseListener?.rewardAdClosed(0)
                }

                // A failed video load only counts and reloads, because no ad was on screen for a
                // caller to be waiting on.
                override fun onVideoLoadFail(errorMsg: String?) {
                    errorMsg?.run {
                        adShowError(errorMsg,"GLADFromMintegral")
                    }
                    LogUtil.logMessage("MtgInterPageADHelper --> mtg InterPage video load fail: $errorMsg")
                    mFailNum++
                    reLoadAd(activity)
                }

                override fun onAdShow() {
                }

                // Runs whether or not the video was watched to the end; isCompleteView is not
                // used.
                override fun onAdClose(isCompleteView: Boolean) {
                    reLoadAd(activity)
                    ready = false
                    mAdCloseListener?.rewardAdClosed(0)
                }

                override fun onVideoComplete(unitId: String?) {
                }

                override fun onEndcardShow(unitId: String?) {
                }

                // ready is set here and not in onVideoLoadSuccess, which only logs.
                override fun onLoadSuccess(unitId: String?) {
                    LogUtil.logMessage("MtgInterPageADHelper --> mtg InterPage load success : $unitId")
                    mFailNum = 0
                    ready = true
                }

                override fun onVideoAdClicked(unitId: String?) {
                }

                override fun onVideoLoadSuccess(unitId: String?) {
                    LogUtil.logMessage("MtgInterPageADHelper --> mtg InterPage Video load success")

                }
            }
        }
        // Set before load so this load's callbacks reach the listener.
        mtgHandler?.setInterstitialVideoListener(videoListener)
        mtgHandler?.playVideoMute(2)
        //加载广告
        mtgHandler?.load()
        LogUtil.logMessage("MtgInterPageADHelper --> mtg InterPage init")
    }

    override fun reLoadAd(activity: Activity) {
        // Same rule as the AdMob helper: below FAIL_COUNT failures reload now; once the count
        // reaches it, reload after DELAY_TIME seconds with the count reset to zero.
        if (mFailNum < FAIL_COUNT) {
            mtgHandler?.load()
            LogUtil.logMessage("MtgInterPageADHelper --> mtg InterPage reload")
        } else {
            // 失败次数过多，延迟后重置失败次数再重新加载
            val disposable = Flowable.just(0)
                .delay(DELAY_TIME, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Any> {
                    // Resetting first lets the nested reLoadAd take the immediate load branch.
                    mFailNum = 0
                    LogUtil.logMessage("AdmobInterPageADHelper --> admob InterPage delay finish")
                    reLoadAd(activity)
                })
            if (null == mCompositeDisposable) {
                mCompositeDisposable = CompositeDisposable()
            }
            mCompositeDisposable?.add(disposable)
            LogUtil.logMessage("AdmobInterPageADHelper --> admob InterPage delay ")
        }
    }

    override fun showAd(activity: Activity) {
        mtgHandler?.run {
            // The check uses the handler's own isReady, not the helper's ready flag that
            // showInterAd tested before choosing this helper.
            if (isReady) {

                show()
                LogUtil.logMessage("MtgInterPageADHelper --> mtg InterPage showing")

            }
        }
    }

}
