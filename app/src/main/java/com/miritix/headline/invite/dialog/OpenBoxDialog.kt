/*
 * Shows a reward box result with a title, content text with one highlighted phrase, and an action
 * button, and hands the two button taps to listeners the caller sets. Callers must set the
 * listeners before showing; dismiss clears both, so a reshown dialog needs them set again.
 */
package com.miritix.headline.invite.dialog

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.base.dialog.BaseDialog
import com.miritix.headline.invite.response.RewardBoxInfo

class OpenBoxDialog(context: Context, private val info: RewardBoxInfo) : BaseDialog(context, R.style.dialog_cancel_focus), View.OnClickListener {

    interface OnDoubleRewardListener {
        fun onDoubleRewardClick()
    }

    interface OnConfirmClickListener {
        fun onConfirmClick()
    }

    private var doubleRewardListener: OnDoubleRewardListener? = null
    private var confirmListener: OnConfirmClickListener? = null

    override fun initViews() {
        findViewById<TextView>(R.id.dialog_title).text = info.title

        val span = SpannableString(info.content)
        // If the highlight text is not found, indexOf gives -1 and the content stays uncoloured.
        val keyStart = info.content.indexOf(info.highlight)
        // For example, content "Get 50 coins" with highlight "50" gives keyStart 4 and keyEnd 6,
        // which colours exactly that span.
        val keyEnd = keyStart + info.highlight.length
        if (keyStart >= 0) span.setSpan(ForegroundColorSpan(Color.parseColor("#FB3E24")), keyStart, keyEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.dialog_content).text = span

        findViewById<TextView>(R.id.dialog_confirm_tv).text = info.actionTitle

        findViewById<RelativeLayout>(R.id.dialog_double_reward).setOnClickListener(this)
        findViewById<TextView>(R.id.dialog_confirm_tv).setOnClickListener(this)
    }

    override fun loadData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_open_box
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The double reward tap leaves the dialog open, so the listener decides what happens
            // next.
            R.id.dialog_double_reward -> doubleRewardListener?.onDoubleRewardClick()
            R.id.dialog_confirm_tv -> {
                // The listener runs before dismiss because dismiss nulls it.
                confirmListener?.onConfirmClick()
                dismiss()
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Dropping the listeners after closing releases the caller's objects, and any later tap
        // reaches no callback.
        if (doubleRewardListener != null) {
            doubleRewardListener = null
        }
        if (confirmListener != null) {
            confirmListener = null
        }
    }

    fun setOnDoubleRewardListener(doubleRewardListener: OnDoubleRewardListener) {
        this@OpenBoxDialog.doubleRewardListener = doubleRewardListener
    }

    fun setOnConfirmClickListener(confirmListener: OnConfirmClickListener) {
        this@OpenBoxDialog.confirmListener = confirmListener
    }
}
