/*
 * Holds the NineGridImageInfo list that NineGridView shows. When the view reports a tap, it opens
 * a full-screen Dialog containing a single ImageView. The original picture's URL is loaded, or the
 * thumbnail's if the original is null; with both null the dialog opens empty. A tap on the picture
 * closes the dialog.
 */
package com.miritix.headline.widget.ninegrid.preview

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import com.miritix.headline.util.GlideUtil
import com.miritix.headline.widget.ninegrid.NineGridImageInfo
import com.miritix.headline.widget.ninegrid.NineGridView

/**
 * The pictures of a nine-grid; a tap shows the full picture in a full-screen preview, closed by a tap.
 */
class NineGridPreviewAdapter(val context: Context, val imageInfo: List<NineGridImageInfo>) {

    fun onImageItemClick(context: Context, view: NineGridView, index: Int, imageInfo: List<NineGridImageInfo>) {
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        image.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(image, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // The index must lie inside imageInfo; NineGridView passes the tapped child's position,
        // and that list's first nine items are those children.
        val info = imageInfo[index]
        (info.originalImageUrl ?: info.thumbnailUrl)?.let { GlideUtil.loadImage(context, it, image) }
        dialog.show()
    }
}
