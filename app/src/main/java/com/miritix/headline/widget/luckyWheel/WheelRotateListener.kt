package com.miritix.headline.widget.luckyWheel

/**
 * Told when WheelSurfView.rotateTo has brought the wheel to rest.
 */
interface WheelRotateListener {
    /**
     * Called when the animation started by rotateTo ends.
     */
    fun onRotateEnd()
}
