/*
 * Serializable, mutable record of an app's name, package and icon, where the icon is given as a
 * string or a file; each field is nullable.
 */
package com.miritix.headline.base.response

import android.support.annotation.Keep
import java.io.File
import java.io.Serializable

@Keep
data class AppInfo(
        var appName: String? = null,
        var appPackage: String? = null,
        var appIcon: String? = null,
        var appIconFile: File? = null) : Serializable
