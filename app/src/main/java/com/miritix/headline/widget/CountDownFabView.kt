/*
 * Draws a circular progress ring over a floating action button. setProgress stores a value and
 * requests a redraw from any thread. onDraw then sweeps an arc clockwise from the top in
 * proportion to that value, and skips the ring when the value is zero or negative.
 */
package com.miritix.headline.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.support.design.widget.FloatingActionButton
import android.util.AttributeSet

/**
 * Describe:   悬浮按钮的环形进度条
 */
class CountDownFabView : FloatingActionButton {
    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    private val ringRect: RectF = RectF()
    private var progress = 0L
    private val maxProgress = 1450.0
    private val mRingPainter: Paint by lazy {
        createRingPaint()
    }

    /**
     * Centre and radius are computed once, on the first draw with positive progress, from the view
     * size at that moment, and are kept afterwards.
     */
    private val mCenterX: Int by lazy {
         width / 2
    }
    private val mCenterY: Int by lazy {
        height / 2
    }
    private val mRadius: Float by lazy {
        // Inset by 12 px so the 10 px stroke, centred on the radius, stays inside the view.
        width / 2 - 12f
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (progress <= 0L) return
        ringRect.left = mCenterX - mRadius
        ringRect.top = mCenterY - mRadius
        ringRect.right = mCenterX - mRadius + 2f * mRadius
        ringRect.bottom = mCenterY - mRadius + 2f * mRadius
        // The sweep is progress / 1450 of a full turn: 725 gives 180 degrees, half the ring.
        canvas?.drawArc(ringRect, -90f, (progress / maxProgress * 360).toFloat(), false, mRingPainter)
    }

    fun setProgress(progress: Long) {
        this.progress =  progress
        postInvalidate()
    }

    companion object {
        fun createRingPaint():Paint{
            val ringPaint = Paint()
            ringPaint.isAntiAlias = true
            ringPaint.color = Color.parseColor("#E54258")
            ringPaint.style = Paint.Style.STROKE
            ringPaint.strokeWidth = 10f
            return ringPaint
        }
    }

}
