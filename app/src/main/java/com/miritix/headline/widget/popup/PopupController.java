/*
 * Keeps the content source and window state for one PopupWindow. It resolves the content view
 * either from a ready view or from a layout id, and dims or restores the host activity's window.
 */
package com.miritix.headline.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

public final class PopupController {
    private Context context;

    private Window window;

    int layoutId;
    View customView;
    View contentView;
    PopupWindow popupWindow;

    PopupController(Context context, PopupWindow popupWindow) {
        this.context = context;
        this.popupWindow = popupWindow;
    }

    /**
     * 设置contentView
     */
    final void initContentView() {
        // A custom view takes precedence, and layoutId is inflated only when there is none; a zero
        // layoutId would fail to inflate.
        if (customView != null) {
            contentView = customView;
        } else {
            // With a null root, the layout's root layout_ attributes are not applied.
            contentView = LayoutInflater.from(context).inflate(layoutId, null);
        }
        popupWindow.setContentView(contentView);
    }

    /**
     * @param alpha 调节背景阴影透明度 0.0-1.0
     */
    final void setWindowAlpha(float alpha) {
        // The context must be an Activity, or the cast throws ClassCastException. The alpha
        // applies to the whole activity window, and 1.0 restores it.
        window = ((Activity) context).getWindow();
        //设置弹窗之外的背景颜色变暗
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = alpha;//调节背景阴影透明度 0.0-1.0
        window.setAttributes(layoutParams);//设置弹窗之外的背景颜色变暗

    }

    static final class PopupParams {
        public Context context;
        public View contentView;
        public int layoutRes;
        public int width;
        public int height;
        /**
         * Only outsideTouchable starts true; the other fields default to zero or false.
         */
        public boolean outsideTouchable = true;
        public boolean dimEnabled;
        public float dimAmount;
        public boolean animationEnabled;
        public int animationStyle;

        public PopupParams(Context context) {
            this.context = context;
        }
    }
}
