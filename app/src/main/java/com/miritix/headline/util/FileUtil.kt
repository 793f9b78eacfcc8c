/*
 * Resolves the app's storage directories as absolute path strings. When external storage is
 * mounted it uses the app-specific external folders, and otherwise it falls back to internal
 * filesDir and cacheDir. The subfolder getters create their directory tree on every call.
 */
package com.miritix.headline.util

import android.os.Environment
import com.miritix.headline.base.AppContextHolder
import java.io.File

/**
 * 文件管理类
 */
object FileUtil {

    /**
     * Evaluated once when FileUtil is first used, whereas getCachePath and getCameraPath check the
     * storage state again on each call.
     */
    private val filesPath = getFilesPath()

    private fun getFilesPath(): String =
        if (isStorageUnavailable()) {
            toPath(AppContextHolder.context.filesDir)
        } else {
            toPath(AppContextHolder.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES))
        }

    fun toFile(filesPath: String): File {
        return File(filesPath)
    }

    /**
     * 外部私有缓存目录
     */
    fun getCachePath(): String =
        if (isStorageUnavailable()) {
            toPath(AppContextHolder.context.cacheDir)
        } else {
            toPath(AppContextHolder.context.externalCacheDir)
        }

    /**
     * 鲁班压缩缓存路径
     */
    fun getLubanPath(): String {
        // The trailing slash lets callers append a file name directly; mkdirs just returns false
        // when the folders already exist.
        return (getCachePath() + "/Luban/image/").apply {
            File(this).mkdirs()
        }
    }

    /**
     * 相机目录
     */
    fun getCameraPath(): String {
        return (getFilesPath() + "/Camera/image/").apply {
            File(this).mkdirs()
        }
    }

    /**
     * 外部共享的图片目录
     */
    fun getPicturesPath(): String =
        toPath(
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            )
        )

    private fun isStorageUnavailable(): Boolean =
        !(Environment.MEDIA_MOUNTED == Environment.getExternalStorageState())

    /**
     * getExternalFilesDir and externalCacheDir may return null, and this helper turns that null
     * into an empty string instead of throwing.
     */
    private fun toPath(file: File?): String {
        file?.let {
            return file.absolutePath
        }
        return ""
    }

}
