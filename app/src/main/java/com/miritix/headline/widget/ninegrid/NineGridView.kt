/*
 * Shows at most nine ImageViews, one for each of the adapter's first nine NineGridImageInfo, with
 * thumbnails loaded through GlideUtil. Assigning adapter rebuilds all children and requests a
 * layout. onMeasure then sizes the children, and onLayout places each one from its index and its
 * measured size, so onLayout relies on every grid cell having been given the same size. A lone
 * picture takes singleImageWidth and singleImageRatio only when that width is positive; otherwise
 * it gets a grid cell. Neither setter requests a layout, so both should be called before adapter
 * is assigned.
 */
package com.miritix.headline.widget.ninegrid

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import com.miritix.headline.util.GlideUtil
import com.miritix.headline.widget.ninegrid.preview.NineGridPreviewAdapter

/**
 * Up to nine thumbnails in rows of three; a single picture takes its own width and ratio.
 * A tap on a thumbnail goes to the adapter.
 */
class NineGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    private var singleImageWidth = 0
    private var singleImageRatio = 1f
    /**
     * 4dp in pixels, truncated; at density 2.75 this is 11.
     */
    private val gap = (4 * context.resources.displayMetrics.density).toInt()

    var adapter: NineGridPreviewAdapter? = null
        set(value) {
            field = value
            removeAllViews()
            value?.imageInfo?.take(9)?.forEachIndexed { i, info ->
                val image = ImageView(context)
                image.scaleType = ImageView.ScaleType.CENTER_CROP
                // The index i and the adapter's whole list go to the adapter, so the preview opens
                // the tapped picture.
                image.setOnClickListener { value.onImageItemClick(context, this, i, value.imageInfo) }
                addView(image)
                // A null thumbnail still takes a cell but stays empty.
                info.thumbnailUrl?.let { GlideUtil.loadImage(context, it, image) }
            }
            requestLayout()
        }

    fun setSingleImageWidth(width: Int) {
        singleImageWidth = width
    }

    fun setSingleImageRatio(ratio: Float) {
        // A ratio of zero or less is ignored, so the height division in onMeasure always has a
        // positive divisor.
        if (ratio > 0) singleImageRatio = ratio
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val total = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val count = childCount
        var height = 0
        if (count == 1 && singleImageWidth > 0) {
            // Example: a width of 600, 900 available and a ratio of 1.5 give a 600 x 400 picture.
            val w = minOf(singleImageWidth, total)
            val h = (w / singleImageRatio).toInt()
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
            height = h
        } else if (count > 0) {
            // Three cells and two gaps fill the content width: (900 - 2 * 11) / 3 = 292.
            val cell = (total - 2 * gap) / 3
            for (i in 0 until count) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY))
            }
            // This rounds up, so four pictures make 2 rows, and the height is 2 * 292 + 11 = 595.
            // With no children, the height is only the padding.
            val rows = (count + 2) / 3
            height = rows * cell + (rows - 1) * gap
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height + paddingTop + paddingBottom)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Column is i % 3 and row is i / 3. Child 4 sits in column 1, row 1, at paddingLeft +
            // 303 with the sizes above.
            val left = paddingLeft + (i % 3) * (child.measuredWidth + gap)
            val top = paddingTop + (i / 3) * (child.measuredHeight + gap)
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
        }
    }
}
