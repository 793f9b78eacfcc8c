// Stand-in for PictureSelector 2.x (com.luck.picture.lib): tools.ScreenUtils, screen sizes from DisplayMetrics.
package com.luck.picture.lib.tools;

import android.content.Context;

/** Screen measures in pixels, read from the context's DisplayMetrics. */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
