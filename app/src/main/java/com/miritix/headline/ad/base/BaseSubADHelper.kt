/*
 * Holds the state that each ad network helper shares: the failure count, a readiness flag, the
 * last finish status with its source tag, and the last error. Subclasses load and show ads, and
 * they feed SDK callbacks into adDidCloseWithFinishStatus, adShowError and ready, which the open
 * getters then expose.
 */
package com.miritix.headline.ad.base

import android.app.Activity
import io.reactivex.disposables.CompositeDisposable

abstract class BaseSubADHelper {
    /**
     * Counts failed attempts since the last success; MtgRewardAdHelper.reLoadAd compares it with
     * FAIL_COUNT to choose between an immediate and a delayed reload.
     */
    var mFailNum = 0

    var mCompositeDisposable : CompositeDisposable? = null

    val rewardADFinishStatusSkiped = 103
    val rewardADFinishStatusComplete = 104

    private var isReady= false

    private var mAdFinishStatus: Int? = null

    abstract fun showAd(activity: Activity)
    abstract fun initAdLoader(activity: Activity)
    abstract fun reLoadAd(activity: Activity)

    private var mError : Any? = null

    private var mAdFrom  = ""

    internal var mAdCloseListener : AdCloseListener? = null


    open fun setAdCloseListener(listener: AdCloseListener) {
        mAdCloseListener = listener
    }

    interface AdCloseListener{
        fun rewardAdClosed(status : Int)
    }

    open fun adDidCloseWithFinishStatus(status : Int,adFrom : String){
        mAdFinishStatus = status
        mAdFrom  = adFrom
    }

    open val adFinishStatus: Int?
        get() = mAdFinishStatus

    open fun adShowError(error : Any,adFrom : String){
        mError = error
        mAdFrom  = adFrom
    }

    open var ready: Boolean
        get() = isReady
        set(value) {
            isReady = value
        }

    open val adFrom: String
        get() = mAdFrom

    open val error: Any?
        get() = mError

    companion object{
        var FAIL_COUNT = 10
            private set
        var DELAY_TIME : Long = 600
            private set
    }
}
