package com.miritix.headline.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import cn.jzvd.JzvdStd
import com.miritix.headline.R
import com.miritix.headline.util.LogUtil

/**
 * Describe: 视频view
 */

class VideoView : JzvdStd {
    companion object {
        /**
         * Shared by all instances; only the start-button handling in this class changes it.
         */
        var paused:Boolean = true
            private  set

    }

    private var stateListener: StateListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    fun setOnVideoStateListener(listener: StateListener) {
        stateListener = listener
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.start) {
            // Ignores the tap when there is no data source or it has no entries.
            if (z == null || z!!.b.isEmpty() || z!!.a() == null) return
            // State codes are handled one by one; any other state leaves the tap unhandled.
            if (m == 0) {
                f()
                v()
                paused = true
            } else if (m == 6) {
                LogUtil.logMessage("Jzvd ---> : current state auto complete")
                v()
                f()
            } else if (m == 3) {
                v()
                cn.jzvd.c_2.f()
                l()
                paused = false
            } else if (m == 5) {
                LogUtil.logMessage("Jzvd ---> : current state pause")
                v()
                cn.jzvd.c_2.g()
                k()
                paused = true
            }
        } else {
            super.onClick(view)
        }
    }

    /**
     * Each state override runs the player's own handling first, then logs and notifies the
     * listener.
     */
    override fun h() {
        super.h()
        LogUtil.logError("video state normal")
        stateListener?.onStateChanged(VideoState.NORMAL)
    }

    override fun i() {
        super.i()
        LogUtil.logError("video state preparing")
        stateListener?.onStateChanged(VideoState.PREPARING)
    }

    override fun j() {
        super.j()
        LogUtil.logError("video state prepared")
        stateListener?.onStateChanged(VideoState.PREPARED)
    }

    override fun k() {
        super.k()
        LogUtil.logError("video state playing")
        stateListener?.onStateChanged(VideoState.PLAYING)
    }

    override fun l() {
        super.l()
        LogUtil.logError("video state pause")
        stateListener?.onStateChanged(VideoState.PAUSE)
    }

    override fun m() {
        super.m()
        LogUtil.logError("video state error")
        stateListener?.onStateChanged(VideoState.ERROR)
    }

    override fun n() {
        super.n()
        LogUtil.logError("video state autocomplete")
        stateListener?.onStateChanged(VideoState.AUTOCOMPLETE)
    }

    /**
     * Forwards seek completion after the player has processed it.
     */
    override fun c(param1: Int, param2: Int) {
        super.c(param1, param2)
        stateListener?.onSeekComplete()
    }

    interface StateListener {
        fun onStateChanged(state: VideoState)
        fun onSeekComplete()
    }

    enum class VideoState {
        NORMAL,
        PREPARING,
        PREPARED,
        PLAYING,
        PAUSE,
        ERROR,
        AUTOCOMPLETE,
    }

}
