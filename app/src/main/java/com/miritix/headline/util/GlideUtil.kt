/*
 * Wraps Glide loading into ImageViews with a few fixed presets. Most methods start from
 * buildBitmapRequest, which decodes the URL as a Bitmap. They may then apply buildOptions, which
 * adds a placeholder and centerCrop, and a size override taken from DisplayUtil's screen width
 * before binding to the view. loadImageWithListener instead loads a Drawable and attaches a
 * RequestListener that forwards each outcome to the caller's ImageLoadListener. Glide.with ties
 * every request to the lifecycle of the context passed in.
 */
package com.miritix.headline.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.miritix.headline.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.target.ViewTarget

object GlideUtil {

    /**
     * Common starting point for the bitmap pipelines; callers add the options, the size and the
     * target.
     */
    private fun buildBitmapRequest(context: Context, imgUrl: String): RequestBuilder<Bitmap> {
        return Glide.with(context).asBitmap()
                .load(imgUrl)
    }

    /**
     * 默认加载
     * @param imgUrl Bitmap Url
     */
    fun loadImage(context: Context, imgUrl: String, imageView: ImageView): ViewTarget<ImageView, Bitmap> =
            buildBitmapRequest(context, imgUrl).into(imageView)

    /**
     * 带监听的加载
     * @param imgUrl 图片 Url
     */
    fun loadImageWithListener(context: Context, imgUrl: String, imageView: ImageView, listener: ImageLoadListener) {
        Glide.with(context)
                .load(imgUrl)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean,
                    ): Boolean {
                        listener.onLoadFailed()
                        // Returning false lets Glide go on to its own target handling, such as
                        // setting the image or an error drawable; returning true would mark the
                        // event as consumed.
                        return false
                    }

                    override fun onResourceReady(
                            resource: Drawable,
                            model: Any?,
                            target: Target<Drawable>,
                            dataSource: DataSource,
                            isFirstResource: Boolean,
                    ): Boolean {
                        listener.onResourceReady()
                        return false
                    }
                })
                .into(imageView)
    }

    /**
     * 带有占位图的加载
     * @param imgUrl Bitmap URL
     * @param placeholderId 占位图资源 id
     */
    fun loadImageWithPlaceholder(
            context: Context,
            imgUrl: String,
            placeholderId: Int,
            imageView: ImageView,
    ): ViewTarget<ImageView, Bitmap> =
            buildBitmapRequest(context, imgUrl)
                    .apply(buildOptions(placeholderId))
                    .into(imageView)

    fun buildOptions(placeholderId: Int): RequestOptions {
        // centerCrop scales the image to cover the target size and trims whatever overflows, so
        // the override sizes below are filled completely.
        return RequestOptions()
                .placeholder(placeholderId)
                .centerCrop()
    }

    /**
     * 加载大图片
     */
    fun loadBigImage(context: Context, imgUrl: String, imageView: ImageView): ViewTarget<ImageView, Bitmap> =
        buildBitmapRequest(context, imgUrl)
            .apply(buildOptions(R.drawable.ic_placeholder_big))
            .override(DisplayUtil.getScreenWidth(), DisplayUtil.getScreenWidth() * 9 / 16)
            .into(imageView)

    /**
     * 加载小图片
     */
    fun loadSmallImage(context: Context, imgUrl: String, imageView: ImageView): ViewTarget<ImageView, Bitmap> {
        // Width is one third of the screen minus 28 px; for example, 1080 / 3 = 360, and 360 − 28
        // = 332.
        val width = DisplayUtil.getScreenWidth() / 3 - 28
        // Keeps the same 16:9 ratio; for example, 332 × 9 = 2988, and 2988 / 16 truncates to 186.
        val height = width * 9 / 16
        return buildBitmapRequest(context, imgUrl)
            .apply(buildOptions(R.drawable.ic_placeholder_small))
            .override(width, height)
            .into(imageView)
    }

    /**
     * Both callbacks take no arguments, so callers learn only whether the load succeeded, not the
     * image or the error.
     */
    interface ImageLoadListener {

        fun onResourceReady()

        fun onLoadFailed()
    }

}
