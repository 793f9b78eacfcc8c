/*
 * Shows one activity entry as an image dialog with a close icon and an action button. Both
 * controls appear only once the image has loaded, and a failed load dismisses the dialog. The
 * action depends on the entry's type. The close icon tells the registered listener before
 * dismissing, and MainActivity uses that listener and the dismiss listener to show its next
 * dialog.
 */
package com.miritix.headline.main.dialog

import android.content.Context
import android.content.Intent
import android.view.View
import com.miritix.headline.R
import com.miritix.headline.base.dialog.BaseDialog
import com.miritix.headline.invite.activity.InviteActivity
import com.miritix.headline.splash.response.ActivitiesInfo
import com.miritix.headline.user.activity.WebViewActivity
import com.miritix.headline.util.GlideUtil
import com.miritix.headline.util.SpUtils
import com.miritix.headline.util.UrlOpener
import kotlinx.android.synthetic.main.dialog_main_page_ad.*

class MainAdDialog(context: Context, private val activityInfo: ActivitiesInfo)
    : BaseDialog(context, R.style.dialog_cancel_focus), View.OnClickListener {

    // Set by MainActivity; stays null if no listener is registered, and then closing only
    // dismisses.
    private var closeListener: OnCloseClickListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_main_page_ad

    override fun initViews() {
        mCloseDialogIv.setOnClickListener(this)
        mActionBtn.setOnClickListener(this)

        val url: String? = activityInfo.imageUrl

        GlideUtil.loadImageWithListener(context, url ?: "", mDialogContent, object : GlideUtil.ImageLoadListener {
            override fun onResourceReady() {
                mCloseDialogIv.visibility = View.VISIBLE
                mActionBtn.visibility = View.VISIBLE
            }

            // Dismissing on failure still fires any dismiss listener, so a chain of dialogs moves
            // on.
            override fun onLoadFailed() {
                dismiss()
            }
        })
    }

    override fun loadData() {}

    override fun onClick(view: View?) {
        val id: Int = view?.id ?: return

        when (id) {
            R.id.mActionBtn -> {
                // Types 0 and 4 dismiss; 1 opens jumpUrl; 2 opens a web page; 3 opens
                // InviteActivity. Only 0 and 4 dismiss the dialog, and any other type does
                // nothing.
                when (activityInfo.type) {
                    0 -> dismiss()

                    1 -> UrlOpener.openUrl(context, activityInfo.jumpUrl)

                    2 -> {
                        val userStatusCode: Int? = SpUtils.getInstance().get("sp_user_status")
                        // A status of 1 adds the stored uid as a query parameter to the page
                        // address; otherwise the page opens without it. Both cases use the same
                        // title.
                        if (userStatusCode == 1) {
                            val url: String = "https://i.app.example/view/community?uid=${SpUtils.getInstance().get<Int>("sp_key_uid")}"
                            val title = context.resources.getString(R.string.user_contact_us)
                            context.startActivity(WebViewActivity.createIntent(context, title, url, false))
                        } else {
                            val title = context.resources.getString(R.string.user_contact_us)
                            context.startActivity(WebViewActivity.createIntent(context, title, "https://i.app.example/view/community", false))
                        }
                    }

                    3 -> context.startActivity(Intent(context, InviteActivity::class.java))

                    4 -> dismiss()
                }
            }

            R.id.mCloseDialogIv -> {
                // The listener is called before dismiss, so it runs while this dialog is still
                // showing.
                closeListener?.onClose()
                dismiss()
            }
        }
    }

    interface OnCloseClickListener {
        fun onClose()
    }

    fun setOnCloseClickListener(listener: OnCloseClickListener)
    {
        closeListener=listener
    }

}
