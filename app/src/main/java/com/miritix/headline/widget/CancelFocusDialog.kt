/*
 * Confirmation dialog sized to the screen, with settable message and cancel-button text, that
 * reports only a confirmed choice. The confirm button attaches the caller's dismiss listener just
 * before dismissing, so the listener runs on confirm while the cancel button closes without it.
 * setDialogDismissListener must be called before confirm is tapped.
 */
package com.miritix.headline.widget

import android.content.Context
import android.content.DialogInterface
import android.widget.RelativeLayout
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.base.dialog.BaseDialog
import com.miritix.headline.util.DisplayUtil

class CancelFocusDialog : BaseDialog {
    private lateinit var mListener: DialogInterface.OnDismissListener

    override fun getLayoutId(): Int = R.layout.dialog_cancel_focus

    constructor(context: Context) : super(context, R.style.dialog_cancel_focus)

    fun setContent(dialogContent: String) {
        val tvContent = findViewById<TextView>(R.id.mContent)
        tvContent.text = dialogContent
    }

    fun setCancelText(btnText: String) {
        val cancelBtn = findViewById<TextView>(R.id.cancel_btn)
        cancelBtn.text = btnText
    }

    fun setDialogDismissListener(listener: DialogInterface.OnDismissListener) {
        this.mListener = listener
    }


    public override fun attachLayout(context: Context) {
        super.attachLayout(context)

        // Width is 140/189 of the screen width and height is 0.4375 of that width: a 1080 px
        // screen gives 800 by 350 px.
        var pane = findViewById<RelativeLayout>(R.id.rl_dialog_focus).layoutParams
        val rate = 140f / 189f
        pane.width = (DisplayUtil.getScreenWidth() * rate).toInt()
        pane.height = (pane.width * 0.4375f).toInt()
        // Setting the params back makes the container lay out at the new size.
        findViewById<RelativeLayout>(R.id.rl_dialog_focus).setLayoutParams(pane)

        findViewById<TextView>(R.id.cancel_btn).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.confirm_btn).setOnClickListener {
            setOnDismissListener(mListener)
            dismiss()
        }
    }

    override fun initViews() {

    }

    override fun loadData() {
    }

}
