// Stand-in for QMUI 1.x (com.qmuiteam.qmui): QMUIDisplayHelper, display-unit conversion.
package com.qmuiteam.qmui.util;

import android.content.Context;

public class QMUIDisplayHelper {

    /** dp to pixels at the context's screen density, rounded. */
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
