/*
 * Groups helpers for the community screens: login and network checks, count labels, like and
 * follow-button resources, gallery pickers and item-width sizing. Widths derive from DisplayUtil's
 * screen width. calcItemWidth stores its result in itemWidth, and getItemWidth returns that value,
 * so a computed width exists only after calcItemWidth has run. Both pickers deliver their
 * selection through the activity's onActivityResult under PictureConfig.CHOOSE_REQUEST.
 */
package com.miritix.headline.community.common

import com.miritix.headline.R
import com.miritix.headline.base.AppContextHolder
import com.miritix.headline.util.DisplayUtil
import com.miritix.headline.util.FileUtil
import com.miritix.headline.util.NetworkUtils
import com.miritix.headline.util.SpUtils
import com.miritix.headline.util.ToastUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

/**
 * 社区通用工具类
 */
object CommunityUtil {

    fun isLoggedIn(): Boolean {
        // True only when the stored uid is not -1 and the stored user status is not 0.
        val uid = SpUtils.getInstance().getInt("sp_key_uid")
        return uid != -1 && SpUtils.getInstance().getInt("sp_user_status") != 0
    }

    fun checkNetwork(): Boolean {
        return if (!NetworkUtils.isNetworkAvailable(AppContextHolder.context)) {
            ToastUtil.showNormalToastResource(R.string.community_network_no_connection)
            false
        } else {
            true
        }
    }

    fun formatCount(count: Int): String {
        return when {
            // Integer division truncates, so 25000 gives "2万" and 19999 gives "1万"; 1 to 9999
            // print as is; zero and negatives give an empty string.
            count >= 10000 -> "${count / 10000}万"
            count in 1..9999 -> "$count"
            else -> ""
        }
    }

    /**
     * Same as formatCount except that zero and negative counts give "0" rather than an empty
     * label.
     */
    fun formatCountOrZero(count: Int): String {
        return when {
            count >= 10000 -> "${count / 10000}万"
            count in 1..9999 -> "$count"
            else -> "0"
        }
    }

    fun getLikeIcon(isHasLike: Boolean): Int {
        return if (isHasLike) R.drawable.ic_like else R.drawable.ic_not_like
    }

    fun getLikeColor(isHasLike: Boolean): Int {
        return if (isHasLike) R.color.mainColor else R.color.color_424242
    }

    /**
     * Shared between calcItemWidth, which writes it, and getItemWidth, which reads it; 0 means
     * nothing has been computed yet.
     */
    private var itemWidth = 0

    // Scales the screen width by height / width and keeps the result within fixed screen-width bounds
    fun calcItemWidth(width: Int, height: Int): Int {
        // On a 1080-pixel screen, 1000 by 500 gives 540, which is raised to the lower bound 613;
        // 500 by 1000 gives 2160, which is capped at 1096. A zero width makes the ratio infinite,
        // which is then capped.
        val ratio = height.toFloat() / width
        itemWidth = (ratio * DisplayUtil.getScreenWidth()).toInt()
        if (itemWidth < DisplayUtil.getScreenWidth() * 0.5675926f) {
            itemWidth = (DisplayUtil.getScreenWidth() * 0.5675926f).toInt()
        }
        if (itemWidth > DisplayUtil.getScreenWidth() * 1.0148149f) {
            itemWidth = (DisplayUtil.getScreenWidth() * 1.0148149f).toInt()
        }
        return itemWidth
    }

    fun getItemWidth(): Int {
        // Until calcItemWidth stores a nonzero width, this falls back to 613 dp in pixels.
        return if (itemWidth != 0) itemWidth else DisplayUtil.dp2px(613f)
    }

    fun getPreviewWidth(): Int {
        return (DisplayUtil.getScreenWidth() * 0.90933335f).toInt()
    }

    /**
     * Both bounds are computed once, on the object's first use, from the screen width at that
     * moment.
     */
    private val halfItemWidth = DisplayUtil.getScreenWidth() / 2 - DisplayUtil.dp2px(15f)
    private val fullItemWidth = DisplayUtil.getScreenWidth() - DisplayUtil.dp2px(30f)

    fun clampItemWidth(width: Int): Int {
        var w = width
        // With a 1080-pixel screen where dp2px(15f) is 45 and dp2px(100f) is 300, the bounds are
        // 495 and 990. Input 300 becomes 795, 1200 becomes 990, and 600 stays. The upper check
        // tests the original width.
        if (w < halfItemWidth) w = halfItemWidth + DisplayUtil.dp2px(100f)
        if (width > fullItemWidth) w = fullItemWidth
        return w
    }

    fun openImagePicker(activity: android.app.Activity) {
        // Lets the user pick 1 to 9 images, GIFs included, with camera capture, and compresses
        // them into the Luban path.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .theme(R.style.picture_default_style)
            .maxSelectNum(9)
            .minSelectNum(1)
            .imageSpanCount(4)
            .selectionMode(PictureConfig.MULTIPLE)
            .previewImage(true)
            .isCamera(true)
            .isZoomAnim(true)
            .setOutputCameraPath(FileUtil.getCameraPath())
            .compress(true)
            .synOrAsy(true)
            .compressSavePath(FileUtil.getLubanPath())
            .glideOverride(160, 160)
            .isGif(true)
            .minimumCompressSize(600)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    fun openVideoPicker(activity: android.app.Activity) {
        // Picks exactly one video with no camera option, and returns it under the same request
        // code as the image picker.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofVideo())
            .maxSelectNum(1)
            .minSelectNum(1)
            .imageSpanCount(4)
            .previewVideo(true)
            .isCamera(false)
            .isZoomAnim(true)
            .sizeMultiplier(0.5f)
            .isGif(false)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    fun getFollowButtonBackground(followStatus: Int): Int {
        // Statuses 0 and 2, and any unlisted value, get the following shape; 1 and 3 get the
        // followed shape.
        return when (followStatus) {
            0, 2 -> R.drawable.bg_following_btn_shape
            1, 3 -> R.drawable.bg_followed_btn_shape
            else -> R.drawable.bg_following_btn_shape
        }
    }

    fun getFollowButtonText(followStatus: Int): Int {
        // Only 1 maps to the unfollow text; 3 and every unlisted value fall through to the
        // mutual-follow text.
        return when (followStatus) {
            0, 2 -> R.string.community_follow_btn
            1 -> R.string.community_unfollow_btn
            else -> R.string.community_mutual_follow_btn
        }
    }

    fun getFollowActionType(followStatus: Int): Int {
        // Gives 1 for 0, 2 and unlisted values, and 2 for 1 and 3, following the same grouping as
        // the background.
        return when (followStatus) {
            0, 2 -> 1
            1, 3 -> 2
            else -> 1
        }
    }

}
