/*
 * Builds a PopupWindow from parameters gathered by the Builder. build() creates the popup, gives
 * the controller its content view, then applies size, transparent background, touch and focus,
 * optional dimming and animation. Last, it measures the content view so its measured size can be
 * read before the popup is shown. dismiss() puts the activity window's alpha back to 1.0.
 */
package com.miritix.headline.widget.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.miritix.headline.R;

public final class SimplePopupWindow extends PopupWindow {
    final PopupController controller;

    /**
     * Private, so instances come only from Builder.build(); the controller keeps a reference back
     * to this popup.
     */
    private SimplePopupWindow(Context context) {
        controller = new PopupController(context, this);
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        // This runs on every dismiss, even when dimming was never enabled, so the context must
        // still be an Activity.
        controller.setWindowAlpha(1.0f);
    }

    public static void measureView(View view) {
        // UNSPECIFIED in both directions lets the view report its wanted size through
        // getMeasuredWidth and getMeasuredHeight.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    public static final class Builder {
        // 构建参数全部封装到这个类里面
        private final PopupController.PopupParams params;

        public Builder(Context context) {
            params = new PopupController.PopupParams(context);
        }

        /**
         * 设置布局
         */
        public Builder setContentView(View contentView) {
            params.contentView = contentView;
            return this;
        }

        /**
         * build uses these only when both are non-zero; setSize(300, 0) gives wrap content in both
         * directions.
         */
        public Builder setSize(int width, int height) {
            params.width = width;
            params.height = height;
            return this;
        }

        public Builder setOutsideTouchable() {
            // Because outsideTouchable already defaults to true, this call leaves it unchanged.
            params.outsideTouchable = true;
            return this;
        }

        public SimplePopupWindow build() {
            // 1. 实例化
            SimplePopupWindow popup = new SimplePopupWindow(params.context);
            // 2. 将参数应用到controller
            PopupController controller = popup.controller;
            if (params.contentView != null) {
                controller.customView = params.contentView;
                // The id is recorded, but initContentView ignores layoutId whenever customView is
                // set.
                controller.layoutId = params.contentView.getId();
                controller.initContentView();
            } else {
                // With no content view and layoutRes 0, build throws here.
                if (params.layoutRes == 0) {
                    throw new IllegalArgumentException("PopupView's contentView is null");
                }
                controller.customView = null;
                controller.layoutId = params.layoutRes;
                controller.initContentView();
            }
            if (params.width != 0 && params.height != 0) {
                controller.popupWindow.setWidth(params.width);
                controller.popupWindow.setHeight(params.height);
            } else {
                controller.popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                controller.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            controller.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            controller.popupWindow.setOutsideTouchable(params.outsideTouchable);
            // Focusability follows the same flag, so an outside-touchable popup also takes focus
            // and key events.
            controller.popupWindow.setFocusable(params.outsideTouchable);
            if (params.dimEnabled) {
                // Dimming happens at build time, not when the popup is shown.
                controller.setWindowAlpha(params.dimAmount);
            }
            if (params.animationEnabled) {
                controller.popupWindow.setAnimationStyle(params.animationStyle);
            }
            // This runs after initContentView, so contentView is set by now.
            measureView(popup.controller.contentView);

            return popup;
        }

        public Builder setAnimation() {
            params.animationEnabled = true;
            // The style is fixed; this builder offers no other animation.
            params.animationStyle = R.style.anim_top_to_bottom;
            return this;
        }
    }
}
