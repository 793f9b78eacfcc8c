package com.miritix.headline.application

import android.app.Activity
import java.util.Stack

class AppManager private constructor() {


    /**
     * Filling this stack is left to callers; nothing here adds to it.
     */
    val activityStack = Stack<Activity>()



    companion object {

        // Created on first access, and once only.
        val instarnce: AppManager by lazy { AppManager() }
    }

}
