/*
 * Draws a pie of itemCount equal slices from a WheelConfig, each slice with its colour, its title
 * and its picture, and spins the view itself to a computed angle. A WheelConfig is made through
 * WheelConfigBuilder and assigned to config, which redraws the view. Both onDraw and rotateTo
 * derive the slice angle 360 / itemCount from that config, and both do nothing while it is null or
 * itemCount is not positive. rotateTo animates the View's own rotation property, so the drawing
 * stays fixed and the whole view turns; the listener from setRotateListener is called when that
 * animation ends. itemCount alone sets the slice count: titles and bitmaps past it are never
 * drawn, and slots past their ends get none.
 */
package com.miritix.headline.widget.luckyWheel

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.DecelerateInterpolator

/**
 * The lucky wheel: one slot per title, slot 0 centred under the pointer at the top and the others
 * following clockwise, each in its colour with its title and picture. rotateTo turns the wheel
 * clockwise until the slot asked for is under the pointer, then tells the WheelRotateListener.
 */
class WheelSurfView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    /**
     * An immutable bundle read by onDraw and rotateTo; turns is the number of full turns added to
     * each spin, and duration is in milliseconds.
     */
    class WheelConfig(
        val colors: Array<Int>,
        val titles: Array<String>,
        val bitmaps: List<Bitmap>,
        val itemCount: Int,
        val textSize: Float,
        val textColor: Int,
        val turns: Int,
        val duration: Long
    )

    /**
     * The fields start at the same values setDefaults writes, so build() without setDefaults still
     * gives 14sp white text and a 5-turn, 4000 ms spin; colours, titles, bitmaps and itemCount
     * start empty or 0.
     */
    class WheelConfigBuilder {
        private var colors: Array<Int> = emptyArray()
        private var titles: Array<String> = emptyArray()
        private var bitmaps: List<Bitmap> = emptyList()
        private var itemCount = 0
        private var textSize = 14f
        private var textColor = Color.WHITE
        private var turns = 5
        private var duration = 4000L

        fun setColors(colors: Array<Int>) = apply { this.colors = colors }

        fun setTitles(titles: Array<String>) = apply { this.titles = titles }

        fun setBitmaps(bitmaps: List<Bitmap>) = apply { this.bitmaps = bitmaps }

        /** Title text 14sp white; a spin of 5 full turns over 4 s. */
        fun setDefaults() = apply {
            textSize = 14f
            textColor = Color.WHITE
            turns = 5
            duration = 4000L
        }

        fun setItemCount(count: Int) = apply { itemCount = count }

        fun build() = WheelConfig(colors, titles, bitmaps, itemCount, textSize, textColor, turns, duration)
    }

    /**
     * Assigning redraws at once; null makes onDraw draw nothing.
     */
    var config: WheelConfig? = null
        set(value) {
            field = value
            invalidate()
        }

    private var rotateListener: WheelRotateListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val oval = RectF()

    fun setRotateListener(listener: WheelRotateListener) {
        rotateListener = listener
    }

    /** Turns to the slot `index` counted from 1: a clockwise turn of (index - 1) slots from slot 0. */
    fun rotateTo(index: Int) {
        val wheel = config ?: return
        // Zero slots would make step infinite.
        if (wheel.itemCount <= 0) return
        val step = 360f / wheel.itemCount
        // The end angle below is absolute, so a large leftover angle would make the next spin run
        // backwards. For example, after a spin ending at 1890 degrees, turning to an end of 1845
        // would go back 45 degrees; reduced to 90 first, it turns forward 1755 degrees.
        rotation %= 360f
        // The end angle is 360 * turns + (index - 1) * step, whatever the start. With 8 slots
        // (step 45), turns 5 and index 3, the wheel stops at 1800 + 90 = 1890 degrees, which is 90
        // degrees clockwise from rest.
        ObjectAnimator.ofFloat(this, "rotation", rotation, 360f * wheel.turns + (index - 1) * step).apply {
            duration = wheel.duration
            interpolator = DecelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // onAnimationEnd also runs when the animation is cancelled, so the listener
                    // hears of both.
                    rotateListener?.onRotateEnd()
                }
            })
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val wheel = config ?: return
        if (wheel.itemCount <= 0) return
        val radius = Math.min(width, height) / 2f
        val cx = width / 2f
        val cy = height / 2f
        val step = 360f / wheel.itemCount
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius)
        // wheel.textSize is in sp and is converted to pixels with the current display metrics on
        // each draw.
        paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, wheel.textSize, resources.displayMetrics)
        paint.textAlign = Paint.Align.CENTER
        for (i in 0 until wheel.itemCount) {
            // Colours repeat by index. With 3 colours, slot 4 takes colour 1. With no colours,
            // every slot is gray.
            paint.color = if (wheel.colors.isEmpty()) Color.GRAY else wheel.colors[i % wheel.colors.size]
            // Angle 0 is at 3 o'clock and -90 is at the top. With 4 slots (step 90), slot 0 spans
            // -135 to -45, which centres it under the top, and slot i is centred i * step further
            // clockwise.
            canvas.drawArc(oval, -90f + i * step - step / 2, step, true, paint)
            canvas.save()
            // Rotating the canvas by the slot's centre angle puts the slot's middle straight up,
            // so the text and picture below are placed as if for slot 0. restore() undoes it
            // before the next slot.
            canvas.rotate(i * step, cx, cy)
            paint.color = wheel.textColor
            // With textAlign CENTER, x = cx is the middle of the title. The baseline sits a
            // quarter radius in from the rim.
            wheel.titles.getOrNull(i)?.let { canvas.drawText(it, cx, cy - radius * 0.75f, paint) }
            wheel.bitmaps.getOrNull(i)?.let {
                // The picture is centred horizontally, and its top edge is 0.65 of the radius
                // above the centre.
                canvas.drawBitmap(it, cx - it.width / 2f, cy - radius * 0.65f, null)
            }
            canvas.restore()
        }
    }

    companion object {
        private const val BITMAP_SIZE = 64

        /** The slot pictures, each scaled to one square size. */
        @JvmStatic
        fun prepareBitmaps(bitmaps: ArrayList<Bitmap>): List<Bitmap> =
            bitmaps.map { Bitmap.createScaledBitmap(it, BITMAP_SIZE, BITMAP_SIZE, true) }
    }
}
