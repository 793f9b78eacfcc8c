/*
 * Wraps an AdMob InterstitialAd behind the BaseSubADHelper contract. initAdLoader builds the ad
 * and one listener, each only once, then requests a load. Load success sets ready and clears the
 * failure count, and close clears ready. A failed load counts a failure. Both a failed load and a
 * close call reLoadAd and notify mAdCloseListener so the waiting caller goes on. reLoadAd retries
 * at once while failures stay below FAIL_COUNT. Otherwise it waits DELAY_TIME seconds on an Rx
 * timer, resets the count and retries, and keeps the subscription in mCompositeDisposable.
 */
package com.miritix.headline.ad.interad.subhelper

import android.app.Activity
import com.miritix.headline.ad.base.BaseSubADHelper
import com.miritix.headline.config.AdUnitIds
import com.miritix.headline.util.LogUtil
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class AdmobInterPageADHelper : BaseSubADHelper() {

    private var interstitialAd: InterstitialAd? = null

    private var adListener: AdListener? = null

    override fun initAdLoader(activity: Activity) {
        // Create an ad.
        if (interstitialAd == null) {
            // The ad is bound to the activity of the first call; later calls reuse it and only
            // request a new load.
            interstitialAd = InterstitialAd(activity)
            interstitialAd?.adUnitId = AdUnitIds.feedAdUnitId
        }
        if (null == adListener) {
            adListener = object : AdListener() {
                override fun onAdLeftApplication() {
                    super.onAdLeftApplication()
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                }

                // The count is raised before reLoadAd, so the failure that brings mFailNum to
                // FAIL_COUNT sends the retry down the delayed branch.
                override fun onAdFailedToLoad(errorCode: Int) {
                    adShowError(errorCode,"GLADFromAdMob")
                    LogUtil.logMessage("AdmobInterPageADHelper --> admob InterPage load fail: $errorCode")
                    mFailNum++
                    reLoadAd(activity)
                    //展示不成功的话，也继续成功展示后的操作，避免客户端卡在广告中
                    mAdCloseListener?.rewardAdClosed(0)
                }

                override fun onAdClosed() {
                    reLoadAd(activity)
                    // The shown ad is used up, so ready is cleared while the reload started just
                    // above runs.
                    ready = false
                    mAdCloseListener?.rewardAdClosed(0)
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                }

                override fun onAdLoaded() {
                    LogUtil.logMessage("AdmobInterPageADHelper --> admob InterPage load success")
                    mFailNum = 0
                    ready = true
                }
            }
        }
        // Set on every call; the listener object itself is created only once, and it keeps the
        // activity of the first call.
        interstitialAd?.adListener = adListener
        interstitialAd?.loadAd(AdRequest.Builder().build())
        LogUtil.logMessage("AdmobInterPageADHelper --> admob InterPage init")
    }

    override fun reLoadAd(activity: Activity) {
        if (mFailNum < FAIL_COUNT) {
            interstitialAd?.loadAd(AdRequest.Builder().build())
            LogUtil.logMessage("AdmobInterPageADHelper --> admob InterPage reload")
        } else {
            // 失败次数过多，延迟后重置失败次数再重新加载
            val disposable = Flowable.just(0)
                .delay(DELAY_TIME, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Any> {
                    // Resetting before the nested reLoadAd call makes that call take the immediate
                    // branch and start a load.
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
        interstitialAd?.run {
            // Nothing is shown when the SDK has no loaded ad, and then no close event follows.
            if (isLoaded) {
                interstitialAd?.show()
                LogUtil.logMessage("AdmobInterPageADHelper --> admob InterPage show")
            }
        }
    }

}
