/*
 * Offers an optional update. mUpdateNowTv opens updateUrl and leaves the dialog open, while
 * mNotNowTv notifies the cancel listener, if one was set, and then dismisses. onClick routes both
 * buttons by view id.
 */
package com.miritix.headline.splash.update

import android.content.Context
import android.view.View
import com.miritix.headline.R
import com.miritix.headline.base.dialog.BaseDialog
import com.miritix.headline.util.UrlOpener
import kotlinx.android.synthetic.main.dialog_update_version.*

class UpdateVersionDialog(context: Context, private val updateUrl: String) : BaseDialog(context, R.style.dialog_cancel_focus), View.OnClickListener {

    private var cancelListener: CancelClickListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_update_version

    override fun initViews() {
        mUpdateNowTv.setOnClickListener(this)
        mNotNowTv.setOnClickListener(this)
    }

    override fun loadData() {}

    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.mUpdateNowTv -> UrlOpener.openUrl(context, updateUrl)
            R.id.mNotNowTv -> {
                // The listener runs before dismiss. With no listener set, the tap only dismisses.
                cancelListener?.onCancelClick()
                dismiss()
            }
        }
    }

    fun setOnCancelClickListener(listener: CancelClickListener) {
        // Holds a single listener, so a later call replaces the earlier one.
        cancelListener = listener
    }

    interface CancelClickListener {
        fun onCancelClick()
    }
}
