/*
 * Saves a bitmap as a JPEG in the shared Pictures folder, named by the current local time, and
 * asks the media scanner to index it so galleries list it. saveBitmap prepares the folder and the
 * name. writeBitmapFile does the write and reports the result as a boolean instead of throwing.
 */
package com.miritix.headline.util

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.miritix.headline.base.AppContextHolder
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

object ImageSaver {
    /**
     * 保存图片
     *
     * @param bitmap 源图片
     */
    fun saveBitmap(bitmap: Bitmap): Boolean {
        val path = FileUtil.getPicturesPath();
        val file = File(path)
        if (!file.exists())
            file.mkdirs()
        val nowTime = System.currentTimeMillis()
        return writeBitmapFile(
            file, SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(Date(nowTime)) + ".jpg", bitmap
        )
    }

    private fun writeBitmapFile(file: File, name: String, bitmap: Bitmap): Boolean {
        val tempFile = File(file, name)
        var fos: FileOutputStream? = null
        var saveSuccess = false
        try {
            fos = FileOutputStream(tempFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)
            fos.flush()
            //发送广播通知插入相册
            AppContextHolder.context.sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                        .fromFile(File(tempFile.absolutePath))
                )
            )
            // Reached only when opening, writing, flushing and broadcasting all finished without
            // an exception.
            saveSuccess = true
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // A failure while closing overrides an earlier success, because the return inside
            // finally makes the method report false even after a complete write.
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
                LogUtil.logError("保存图片失败 ———— ${e.message}")
                return false
            }
        }
        return saveSuccess

    }
}
