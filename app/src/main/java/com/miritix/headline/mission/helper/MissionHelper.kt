/*
 * Holds two screen helpers for mission pages: opening the PictureSelector gallery for images, and
 * dimming an activity's window by setting its alpha.
 */
package com.miritix.headline.mission.helper

import android.app.Activity
import com.miritix.headline.R
import com.miritix.headline.util.FileUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType

object MissionHelper {

    /**
     * 打开相册
     *
     * @param activity
     * @param maxSelectNum 最大图片选择数量
     * @param selectionMode 多选或单选模式
     * @param requestCode
     */
    @JvmStatic
    fun openPictureSelector(activity: Activity, maxSelectNum: Int, selectionMode: Int, requestCode: Int) {
        // Images only, no GIFs, between one and maxSelectNum of them, compressed into
        // FileUtil.getLubanPath(); the picks come back to the activity's onActivityResult under
        // requestCode.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(maxSelectNum)
                .minSelectNum(1)
                .selectionMode(selectionMode)
                .previewImage(true)
                .isZoomAnim(true)
                .compress(true)
                .cropCompressQuality(90)
                .synOrAsy(true)
                .compressSavePath(FileUtil.getLubanPath())
                .glideOverride(160, 160)
                .isGif(false)
                .minimumCompressSize(600)
                .forResult(requestCode)
    }

    @JvmStatic
    fun setWindowAlpha(activity: Activity, alpha: Float) {
        // The attributes are read, changed and set back, because only setting them applies the
        // change; alpha runs from 0, transparent, to 1, opaque.
        val lp = activity.window.attributes
        lp.alpha = alpha
        activity.window.attributes = lp
    }
}
