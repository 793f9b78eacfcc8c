/*
 * Converts dp to pixels and reads the screen width, the screen height, the status-bar height and a
 * scaled density value. dp2px and getDensity read the system Resources. The width and height
 * getters go through the WindowManager of the application context from AppContextHolder.
 */
package com.miritix.headline.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.miritix.headline.base.AppContextHolder;

public final class DisplayUtil {

    public static int dp2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5F);
    }

    public static float getDensity(){
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Returns density × 3 + 0.5 as a float with no rounding; for example, density 2.0 gives
        // 6.5.
        return scale * 3.0f + 0.5f;
    }

    public static int getScreenWidth() {
        WindowManager windowManager = (WindowManager) (AppContextHolder.Accessor.getContext())
                .getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.widthPixels;
        } else {
            // -1 means the WindowManager service was unavailable; getScreenHeight uses the same
            // convention.
            return -1;
        }
    }

    public static int getScreenHeight() {
        WindowManager windowManager = (WindowManager) (AppContextHolder.Accessor.getContext())
                .getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.heightPixels;
        } else {
            return -1;
        }
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
        // found, and the result stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            // getDimensionPixelOffset truncates the dimension to an int.
            result = context.getResources().getDimensionPixelOffset(resourceId);
        }
        return result;
    }

}
