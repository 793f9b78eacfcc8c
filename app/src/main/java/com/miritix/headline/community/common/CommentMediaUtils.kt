/*
 * Builds the multipart file parts for a comment's picked media and also copies the list into the
 * object's shared staged list, which clearMedia empties.
 */
package com.miritix.headline.community.common

import com.luck.picture.lib.entity.LocalMedia
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * Turns the picked media of a comment into multipart parts ("imgList"), compressed copy first.
 */
object CommentMediaUtils {
    //本次上传的媒体, 上传成功后释放
    private val staged = ArrayList<LocalMedia>()

    fun buildParts(images: List<LocalMedia>?): List<MultipartBody.Part>? {
        // Returns null rather than an empty list when nothing was picked.
        if (images.isNullOrEmpty()) return null
        staged.clear()
        staged.addAll(images)
        return images.map {
            // Uses the compressed file only when it is marked compressed and has a path; otherwise
            // it uses the original path.
            val file = File(if (it.isCompressed && it.compressPath != null) it.compressPath else it.path)
            val type = MediaType.parse(it.pictureType ?: "application/octet-stream")
            MultipartBody.Part.createFormData("imgList", file.name, RequestBody.create(type, file))
        }
    }

    fun clearMedia() = staged.clear()
}
