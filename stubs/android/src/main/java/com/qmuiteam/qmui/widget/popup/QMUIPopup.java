// Stand-in for QMUI 1.x (com.qmuiteam.qmui): QMUIPopup, a content view shown in a PopupWindow.
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * The content view sits in a white rounded box inside a focusable PopupWindow; a touch outside
 * dismisses it. show(anchor) drops it below the anchor (DIRECTION_BOTTOM, the default) or lifts it
 * above (DIRECTION_TOP). Its size is the content's layout params (see generateLayoutParam), else
 * wrap content.
 */
public class QMUIPopup {

    public static final int ANIM_GROW_FROM_CENTER = 3;

    public static final int DIRECTION_TOP = 0;
    public static final int DIRECTION_BOTTOM = 1;

    protected final Context context;
    private final PopupWindow window;
    private View contentView;
    private int animStyle;
    private int direction = DIRECTION_BOTTOM;

    public QMUIPopup(Context context) {
        this.context = context;
        window = new PopupWindow(context);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Layout params that give the popup content the given width and height. */
    public static ViewGroup.LayoutParams generateLayoutParam(int width, int height) {
        return new FrameLayout.LayoutParams(width, height);
    }

    public void setContentView(View view) {
        contentView = view;
    }

    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    public void setPreferredDirection(int direction) {
        this.direction = direction;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        window.setOnDismissListener(listener);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        window.dismiss();
    }

    public void show(View anchor) {
        if (contentView == null) {
            throw new IllegalStateException("QMUIPopup: setContentView before show");
        }
        ViewParent parent = contentView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(contentView);
        }
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        int width = lp != null ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;

        // A plain white box with rounded corners and a thin border. Unlike QMUI, which draws an
        // arrow pointing at the anchor, this stub draws no arrow.
        FrameLayout box = new FrameLayout(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(6));
        bg.setStroke(1, 0x1F000000);
        box.setBackground(bg);
        box.addView(contentView, new FrameLayout.LayoutParams(width, height));

        window.setContentView(box);
        window.setWidth(width);
        window.setHeight(height);
        // Only ANIM_GROW_FROM_CENTER has an effect, and it maps to the platform dialog animation.
        // Any other value passes -1, which PopupWindow takes as its default animation, whereas
        // QMUI grows the popup from its left, right or center.
        window.setAnimationStyle(animStyle == ANIM_GROW_FROM_CENTER ? android.R.style.Animation_Dialog : -1);
        if (direction == DIRECTION_TOP) {
            int widthSpec = width > 0
                    ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(anchor.getRootView().getWidth(), View.MeasureSpec.AT_MOST);
            int heightSpec = height > 0
                    ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            box.measure(widthSpec, heightSpec);
            window.showAsDropDown(anchor, 0, -(anchor.getHeight() + box.getMeasuredHeight()));
        } else {
            window.showAsDropDown(anchor);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
