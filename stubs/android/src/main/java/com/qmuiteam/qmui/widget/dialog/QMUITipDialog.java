// Stand-in for QMUI 1.x (com.qmuiteam.qmui): QMUITipDialog, a small tip with an optional spinner.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A dark rounded box with an icon (a spinner when loading) and a tip word. */
public class QMUITipDialog extends Dialog {

    public QMUITipDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Builds a QMUITipDialog. */
    public static class Builder {
        public static final int ICON_TYPE_NOTHING = 0;
        public static final int ICON_TYPE_LOADING = 1;
        public static final int ICON_TYPE_SUCCESS = 2;
        public static final int ICON_TYPE_FAIL = 3;
        public static final int ICON_TYPE_INFO = 4;

        private final Context context;
        private int iconType = ICON_TYPE_NOTHING;
        private CharSequence tipWord;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIconType(int iconType) {
            this.iconType = iconType;
            return this;
        }

        public Builder setTipWord(CharSequence tipWord) {
            this.tipWord = tipWord;
            return this;
        }

        public QMUITipDialog create() {
            QMUITipDialog dialog = new QMUITipDialog(context);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER_HORIZONTAL);
            root.setMinimumWidth(dp(120));
            root.setPadding(dp(20), dp(20), dp(20), dp(20));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xC0000000);
            bg.setCornerRadius(dp(12));
            root.setBackground(bg);

            // The loading icon is a platform ProgressBar and the success, fail and info icons are
            // text marks, where QMUI shows a QMUILoadingView and icon drawables.
            if (iconType == ICON_TYPE_LOADING) {
                root.addView(new ProgressBar(context),
                        new LinearLayout.LayoutParams(dp(32), dp(32)));
            } else if (iconType != ICON_TYPE_NOTHING) {
                // A text mark for success, fail and info
                TextView icon = new TextView(context);
                icon.setText(iconType == ICON_TYPE_SUCCESS ? "\u2713"
                        : iconType == ICON_TYPE_FAIL ? "\u2715" : "i");
                icon.setTextColor(Color.WHITE);
                icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                icon.setGravity(Gravity.CENTER);
                root.addView(icon);
            }
            if (!TextUtils.isEmpty(tipWord)) {
                TextView tip = new TextView(context);
                tip.setText(tipWord);
                tip.setTextColor(Color.WHITE);
                tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tip.setGravity(Gravity.CENTER);
                if (iconType != ICON_TYPE_NOTHING) {
                    tip.setPadding(0, dp(12), 0, 0);
                }
                root.addView(tip);
            }

            dialog.setContentView(root);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            return dialog;
        }

        private int dp(int value) {
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics()));
        }
    }
}
