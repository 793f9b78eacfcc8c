/*
 * Shows a retry prompt from layout_retry_toast: the retry button calls the optional listener's
 * onRetry and then closes the dialog, and the close icon only dismisses.
 */
package com.miritix.headline.mission.dialog

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.base.dialog.BaseDialog

class LuckyWheelDialog(context: Context):BaseDialog(context, R.style.dialog_login) {


    var listener :RetryListener ?= null

    override fun initViews() {
        findViewById<TextView>(R.id.tv_retry_btn).setOnClickListener {
            if (listener != null) {
                listener?.onRetry()
            }
            // Dismiss runs whether or not a listener was set, so retry always closes the dialog.
            dismiss()
        }
        findViewById<ImageView>(R.id.img_close).setOnClickListener {
            dismiss()
        }
    }

    override fun loadData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_retry_toast
    }

    interface RetryListener {
        fun onRetry()
    }
}
