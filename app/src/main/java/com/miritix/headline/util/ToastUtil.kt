/*
 * Shows toasts with custom inflated layouts through the application context. The network, reward
 * and exchange methods each inflate their layout, fill its text views and create a new Toast on
 * every call. The two plain-message methods share one cached Toast instead, so repeated calls
 * reuse it. Because that Toast is built on the application context, it is not tied to any
 * activity. Each method sets the custom view before calling show.
 */
package com.miritix.headline.util

import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.miritix.headline.R
import com.miritix.headline.base.AppContextHolder

/**
 * 自定义Toast管理类
 */
object ToastUtil {

    /**
     * 网络异常提示
     */
    fun showNetworkIssueToast() {
        val rootView =
                LayoutInflater.from(AppContextHolder.context).inflate(R.layout.layout_network_issue_toast, null)
        Toast(AppContextHolder.context).apply {
            duration = Toast.LENGTH_LONG
            view = rootView
            show()
        }
    }

    /**
     * 奖励提示
     */
    fun showRewardToast(coinContent: String, rewardContent: String) {
        val rootView =
                LayoutInflater.from(AppContextHolder.context).inflate(R.layout.layout_reward_toast, null)
        Toast(AppContextHolder.context).apply {
            duration = Toast.LENGTH_LONG
            // Centers the toast, then moves it 12 px right and 20 px down by the offsets.
            setGravity(Gravity.CENTER, 12, 20)
            // The ids are looked up on the inflated root, so they must exist in
            // layout_reward_toast; otherwise findViewById returns null and setting the text
            // throws.
            val mNewsRewardTv = rootView.findViewById<TextView>(R.id.mNewsRewardTv)
            val mRewardContentTv = rootView.findViewById<TextView>(R.id.mRewardContentTv)
            mNewsRewardTv.text = coinContent
            mRewardContentTv.text = rewardContent
            view = rootView
            show()
        }
    }

    /**
     * 兑换提示
     */
    fun showSummitExchangeToast(topContent: String, bottomContent: String) {
        val rootView =
                LayoutInflater.from(AppContextHolder.context).inflate(R.layout.layout_summit_exchange_toast, null)
        Toast(AppContextHolder.context).apply {
            duration = Toast.LENGTH_LONG
            setGravity(Gravity.CENTER, 12, 20)
            val mTopContentTv = rootView.findViewById<TextView>(R.id.mTopContentTv)
            val mBottomContentTv = rootView.findViewById<TextView>(R.id.mBottomContentTv)
            mTopContentTv.text = topContent
            mBottomContentTv.text = bottomContent
            view = rootView
            show()
        }
    }

    /**
     * 简单提示
     */
    private var sharedToast: Toast? = null
    fun showNormalToast(content: String) {
        val rootView =
                LayoutInflater.from(AppContextHolder.context).inflate(R.layout.layout_normal_toast, null)
        // Creating a Toast needs a thread with a Looper, normally the main thread, and this null
        // check has no locking around it.
        if (sharedToast == null) {
            sharedToast = Toast(AppContextHolder.context)
        }
        sharedToast?.apply {
            duration = Toast.LENGTH_SHORT
            setGravity(Gravity.CENTER, 12, 20)
            val mNormalTv = rootView.findViewById<TextView>(R.id.mNormalTv)
            mNormalTv.text = content
            // Each call swaps in a newly inflated view, so the reused toast always shows the
            // latest text.
            view = rootView
            show()
        }
    }

    /**
     * 简单提示
     */
    fun showNormalToastResource(resId: Int) {
        val rootView =
                LayoutInflater.from(AppContextHolder.context).inflate(R.layout.layout_normal_toast, null)
        if (sharedToast == null) {
            sharedToast = Toast(AppContextHolder.context)
        }
        sharedToast?.apply {
            duration = Toast.LENGTH_SHORT
            setGravity(Gravity.CENTER, 12, 20)
            val mNormalTv = rootView.findViewById<TextView>(R.id.mNormalTv)
            // getString throws Resources.NotFoundException when resId does not name a string
            // resource.
            mNormalTv.text = AppContextHolder.context.resources.getString(resId)
            view = rootView
            show()
        }
    }

}
