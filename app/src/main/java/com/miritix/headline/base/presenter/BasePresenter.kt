/*
 * Base presenter holding its view weakly and collecting Rx subscriptions, plus shared handling of
 * request error codes. attachView must come before view is read; detachView clears the reference
 * and disposes the subscriptions, so a presenter is not reused after detaching.
 */
package com.miritix.headline.base.presenter

import android.content.Context
import com.miritix.headline.R
import com.miritix.headline.config.prefs.UserPrefs
import com.miritix.headline.util.SpUtils
import com.miritix.headline.util.ToastUtil
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.Reference
import java.lang.ref.WeakReference

/**
 * presenter基类
 */
open class BasePresenter<V>(val context: Context) {
    /**
     * The weak reference lets the view be garbage-collected; view then reads null even without
     * detachView.
     */
    private var viewRef: Reference<V>? = null

    val compositeDisposable by lazy { CompositeDisposable() }

    /**
     * 绑定view
     */
    public fun attachView(view: V) {
        viewRef = WeakReference(view)
    }

    /**
     * 解绑view
     */
    public fun detachView() {
        viewRef?.apply {
            clear()
            viewRef = null
        }
        // Once disposed, anything later added to compositeDisposable is disposed immediately.
        compositeDisposable.dispose()
    }

    /**
     * 获取View
     */
    val view: V?
        get() = viewRef?.get()

    /**
     * 处理网络请求错误
     */
    fun handleError(code: Int, msg: String): String {
        // 403 clears the stored user fields, sets user status 0 and toasts msg; 502 shows a dialog
        // that cannot be cancelled and whose only action exits the process; any other code just
        // toasts msg.
        when (code) {
            403 -> {
                SpUtils.instance.apply {
                    clearAttr("sp_user_status", "sp_key_uid", "sp_user_name",
                        "sp_user_icon", "sp_user_gender", "sp_user_country",
                        "sp_user_area", "sp_user_token", "sp_user_gold",
                        "sp_user_age", "sp_user_isgip")
                    commit()
                }
                UserPrefs.setUserStatus(0)
                ToastUtil.showNormalToast(msg)
            }
            502 -> {
                QMUIDialog.MessageDialogBuilder(context)
                        .setTitle(context.getString(R.string.common_network_anomaly))
                        .setMessage(context.getString(R.string.common_check_your_network))
                        .addAction(context.getString(R.string.common_confirm), QMUIDialogAction.ActionListener { dialog, _ ->
                            dialog.dismiss()
                            System.exit(0)
                        })
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .create()
                        .show()
            }
            else -> {
                ToastUtil.showNormalToast(msg)
            }
        }
        return ""
    }
}
