/*
 * Presents a bottom sheet of share targets in one horizontally scrolling row, built from
 * ShareHelper items for the given shareMode. A tap is dispatched by its list position to Facebook,
 * Line, a QR or text option, or plain text sharing. The close control and the QR path both dismiss
 * the sheet.
 */
package com.miritix.headline.invite.dialog

import android.app.Activity
import android.support.v7.widget.GridLayoutManager
import android.view.ViewGroup
import com.miritix.headline.R
import com.miritix.headline.base.dialog.BaseDialog
import com.miritix.headline.invite.adapter.ShareItemRvAdapter
import com.miritix.headline.invite.share.ShareHelper
import kotlinx.android.synthetic.main.dialog_bottom_share.*

class ShareBottomDialog constructor(private val activity: Activity, private val shareUrl: String, private val shareMode: Int) : BaseDialog(activity, R.style.dialog_share) {

    override fun initViews() {
        val datas = ShareHelper.buildShareItems(context, shareMode)
        val itemAdapter = ShareItemRvAdapter(datas.toMutableList<Any>())
        // One span with horizontal orientation makes a single row that scrolls sideways.
        mShareItemRv.layoutManager = GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false)
        mShareItemRv.adapter = itemAdapter
        itemAdapter.notifyDataSetChanged()
        // Actions are chosen by position, so they depend on the order in which buildShareItems
        // returns its items.
        itemAdapter.setOnItemClickListener { adapter, view, position ->
            when (position) {
            //Facebook
                0 -> {
                    ShareHelper.shareLinkWithFacebook(activity, shareUrl)
                }
            //Line
                1 -> {
                    ShareHelper.shareTextWithLine(context, shareUrl)
                }
            //QR Code
                2 -> {
                    // Mode 1 replaces this sheet with the QR dialog, mode 2 shares the URL as text
                    // and leaves the sheet open, and any other mode does nothing.
                    when (shareMode) {
                        1 -> {
                            InviteQrcodeDialog(activity, shareUrl).show()
                            dismiss()
                        }
                        2 -> {
                            ShareHelper.shareText(context, shareUrl)
                        }
                    }
                }
                3 -> {
                    ShareHelper.shareText(context, shareUrl)
                }
            }
        }
        mCloseDialogLl.setOnClickListener { dismiss() }
    }

    override fun loadData() {
        // The window can be null, in which case the width is left unchanged.
        window?.run {
            val lp = attributes
            // 屏幕宽度
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_bottom_share
    }
}
