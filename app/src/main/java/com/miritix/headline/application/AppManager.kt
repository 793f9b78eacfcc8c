package com.miritix.headline.application

import android.app.Activity
import java.util.Stack

class AppManager private constructor() {


    /**
     * Filling this stack is left to callers; nothing here adds to it.
     */
    val activityStack = Stack<Activity>()

    /** Closes every tracked activity and the one asking, which ends the app. */
    fun toExitApp(activity: Activity) {
        activityStack.toList().forEach { it.finish() }
        activityStack.clear()
        activity.finish()
    }


    companion object {

        // Created on first access, and once only.
        val instance: AppManager by lazy { AppManager() }
    }

}
