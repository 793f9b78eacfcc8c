/*
 * Extends the JzvdStd player to take over the start button and to report each playback state
 * change to one optional listener. Start-button taps drive a small state machine keyed on the
 * player state. They also record in the shared autoResume flag whether the user last chose to play
 * or to pause. Every other click goes to the base player.
 */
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
         * Shared by all instances and writable only from this class: true after the user starts or
         * resumes, false after a user pause.
         */
        var autoResume:Boolean = true
            private  set

    }

    private var stateListener: StateListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    fun setOnVideoStateListener(listener: StateListener) {
        stateListener = listener
    }

    override fun onClick(view: View?) {
        // Start taps in any state other than the four handled below are dropped, not passed to the
        // base player.
        if (view?.id == R.id.start) {
            // Taps do nothing until a data source with a current URL is set.
            if (jzDataSource == null || jzDataSource!!.urlsMap.isEmpty() || jzDataSource!!.getCurrentUrl() == null) return
            if (state == STATE_NORMAL) {
                startVideo()
                dissmissControlView()
                autoResume = true
            } else if (state == STATE_AUTO_COMPLETE) {
                LogUtil.logMessage("Jzvd ---> : current state auto complete")
                dissmissControlView()
                startVideo()
            } else if (state == STATE_PLAYING) {
                // Pausing here calls onStatePause, so the listener gets PAUSE and autoResume
                // becomes false.
                dissmissControlView()
                mediaInterface.pause()
                onStatePause()
                autoResume = false
            } else if (state == STATE_PAUSE) {
                LogUtil.logMessage("Jzvd ---> : current state pause")
                dissmissControlView()
                mediaInterface.start()
                onStatePlaying()
                autoResume = true
            }
        } else {
            super.onClick(view)
        }
    }

    override fun onStateNormal() {
        // Each hook calls super first, then logs and notifies, so the listener sees the state
        // after the player has applied it.
        super.onStateNormal()
        LogUtil.logError("video state normal")
        stateListener?.onStateChanged(VideoState.NORMAL)
    }

    override fun onStatePreparing() {
        super.onStatePreparing()
        LogUtil.logError("video state preparing")
        stateListener?.onStateChanged(VideoState.PREPARING)
    }

    override fun onPrepared() {
        super.onPrepared()
        LogUtil.logError("video state prepared")
        stateListener?.onStateChanged(VideoState.PREPARED)
    }

    override fun onStatePlaying() {
        super.onStatePlaying()
        LogUtil.logError("video state playing")
        stateListener?.onStateChanged(VideoState.PLAYING)
    }

    override fun onStatePause() {
        super.onStatePause()
        LogUtil.logError("video state pause")
        stateListener?.onStateChanged(VideoState.PAUSE)
    }

    override fun onStateError() {
        super.onStateError()
        LogUtil.logError("video state error")
        stateListener?.onStateChanged(VideoState.ERROR)
    }

    override fun onStateAutoComplete() {
        super.onStateAutoComplete()
        LogUtil.logError("video state autocomplete")
        stateListener?.onStateChanged(VideoState.AUTOCOMPLETE)
    }

    /**
     * Forwards a playback error after the player has processed it.
     */
    override fun onError(what: Int, extra: Int) {
        super.onError(what, extra)
        stateListener?.onPlaybackError()
    }

    /**
     * onStateChanged fires from each state hook; onPlaybackError fires after onError.
     */
    interface StateListener {
        fun onStateChanged(state: VideoState)
        fun onPlaybackError()
    }

    /**
     * One value per overridden state hook.
     */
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
