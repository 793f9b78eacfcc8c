/*
 * Collects the label, package name and a saved PNG icon for each installed package whose system
 * flag is clear. getUserApps walks the package manager's list and draws each icon drawable onto a
 * new ARGB bitmap. It writes that bitmap to an AppIcon folder under FileUtil's cache path, so each
 * returned AppInfo points at a file instead of holding a bitmap. Icon files are named after the
 * package, so a later scan writes to the same file for the same package.
 */
package com.miritix.headline.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import com.miritix.headline.base.response.AppInfo
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object AppInfoUtil {
    /**
     * Any IOException from creating the folder or file, or from writing it, propagates out as the
     * annotation declares, and the scan stops with no partial list returned.
     */
    @Throws(IOException::class)
    fun getUserApps(context: Context): List<AppInfo> {
        val apps: MutableList<AppInfo> = ArrayList()
        // Flags of 0 request no extra package details; only packageName and applicationInfo are
        // read below.
        val piList = context.packageManager.getInstalledPackages(0)
        for (pi in piList) {
            // 只保留非系统应用
            if (pi.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != ApplicationInfo.FLAG_SYSTEM) {
                val info = AppInfo()
                info.appName = pi.applicationInfo.loadLabel(context.packageManager).toString()
                info.appPackage = pi.packageName

                // 获取图标
                val d = pi.applicationInfo.loadIcon(context.packageManager)
                // A drawable with no intrinsic size (-1 or 0), such as a plain colour, is drawn
                // at 1 px, since createBitmap throws on a size below 1.
                val iconBitmap =
                        Bitmap.createBitmap(
                            d.intrinsicWidth.coerceAtLeast(1), d.intrinsicHeight.coerceAtLeast(1),
                            Bitmap.Config.ARGB_8888
                        )
                val canvas = Canvas(iconBitmap)
                // A new drawable's bounds are empty, so without this call draw paints nothing;
                // matching the canvas size fills the whole bitmap.
                d.setBounds(0, 0, canvas.width, canvas.height)
                d.draw(canvas)
                if (iconBitmap != null) {
                    val iconName = pi.packageName
                    val appPath =
                            File(FileUtil.getCachePath(), "AppIcon")
                    if (!appPath.exists()) {
                        appPath.mkdirs()
                    }
                    val file = File(appPath, "$iconName.png")
                    if (!file.exists()) {
                        file.createNewFile()
                    }
                    val fileOutputStream = BufferedOutputStream(
                        FileOutputStream(file)
                    )
                    //第一个参数为图片格式，第二个为图片质量，第三个为输出流
                    iconBitmap.compress(Bitmap.CompressFormat.PNG, 50, fileOutputStream)
                    fileOutputStream.flush()
                    fileOutputStream.close()
                    info.appIconFile = file
                }
                apps.add(info)
            }
        }
        return apps
    }
}
