// Stand-in for QMUI 1.x (com.qmuiteam.qmui): QMUIWebView, a plain WebView.
package com.qmuiteam.qmui.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The platform WebView; callers use it as such (settings, clients, loadDataWithBaseURL, destroy). */
public class QMUIWebView extends WebView {

    public QMUIWebView(Context context) {
        super(context);
    }

    public QMUIWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QMUIWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
