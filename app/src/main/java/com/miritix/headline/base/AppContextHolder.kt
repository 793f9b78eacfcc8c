/*
 * Holds one application Context in a lateinit companion field; setContext must run before context
 * is read, or the read throws.
 */
package com.miritix.headline.base

import android.content.Context

/**
 * App的上下文全局持有类
 */
class AppContextHolder {

    companion object Accessor {
        lateinit var mApplicationContext: Context

        val context: Context
            get() = mApplicationContext

        fun setContext(context: Context) {
            mApplicationContext = context
        }
    }

}
