/*
 * Gathers the invite-sharing actions: buildShareItems makes the list of targets shown to the user,
 * and the share methods send a link as plain text through the system chooser, straight to Line, or
 * through the Facebook share dialog. The Facebook path keeps its CallbackManager in a shared
 * field, so the host activity must pass its onActivityResult arguments to handleActivityResult for
 * the success, cancel or error toast to appear. Each Facebook share replaces that manager, so only
 * the latest dialog's result is delivered.
 */
package com.miritix.headline.invite.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.miritix.headline.R
import com.miritix.headline.invite.bean.ShareItemBean
import com.miritix.headline.util.ToastUtil
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog

object ShareHelper {

    private var callbackManager: CallbackManager? = null

    /**
     * Type 1 yields four targets ending with QR code and other media, type 2 yields three targets
     * without the QR code, and any other type yields an empty list.
     */
    fun buildShareItems(context: Context, type: Int): ArrayList<ShareItemBean> {
        val shareItems = arrayListOf<ShareItemBean>()
        val shareNames = arrayListOf<String>()
        val shareIcons = arrayListOf<Int>()
        when (type) {
            1 -> {
                shareNames.addAll(arrayListOf(
                        context.getString(R.string.common_facebook),
                        context.getString(R.string.common_line),
                        context.getString(R.string.common_qrcode),
                        context.getString(R.string.common_share_to_other_media)
                ))
                shareIcons.addAll(arrayListOf(R.drawable.icon_facebook, R.drawable.icon_line,
                        R.drawable.icon_qr_code, R.drawable.icon_share_platform))
            }
            2 -> {
                shareNames.addAll(arrayListOf(
                        context.getString(R.string.common_facebook),
                        context.getString(R.string.common_line),
                        context.getString(R.string.common_share_to_other_media)
                ))
                shareIcons.addAll(arrayListOf(R.drawable.icon_facebook, R.drawable.icon_line,
                        R.drawable.icon_share_platform))
            }
        }
        // Names and icons are paired by index, so both lists in each branch must keep the same
        // order and length.
        for (i in shareNames.indices) {
            shareItems.add(ShareItemBean().apply {
                itemName = shareNames[i]
                itemImage = shareIcons[i]
            })
        }
        return shareItems
    }

    fun shareText(context: Context, shareUrl: String) {
        val shareIntent = Intent()
        shareIntent.action=Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl)
        shareIntent.type = "text/plain"
        // The chooser lets the user pick any app that accepts text/plain, and is titled with the
        // share-to string.
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.common_share_to)))
    }

    fun shareTextWithLine(context: Context, shareUrl: String) {
        // Straight to Line when it is installed, else the chooser.
        if (!isAppInstalled(context, "jp.naver.line.android")) return shareText(context, shareUrl)
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareUrl)
        context.startActivity(intent.setPackage("jp.naver.line.android"))
    }

    fun shareLinkWithFacebook(activity: Activity, shareUrl: String) {
        val shareDialog = ShareDialog(activity)
        // This is created before canShow is checked, so the previous manager is dropped even when
        // the dialog cannot be shown.
        callbackManager = CallbackManager.Factory.create()
        // When link content cannot be shown, the method returns quietly with no toast.
        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            val linkContent = ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareUrl))
                    .build()
            shareDialog.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
                override fun onSuccess(result: Sharer.Result) {
                    ToastUtil.showNormalToast(activity.getString(R.string.invite_share_success))
                }

                override fun onCancel() {
                    ToastUtil.showNormalToast(activity.getString(R.string.invite_share_cancel))
                }

                override fun onError(error: FacebookException) {
                    ToastUtil.showNormalToast(activity.getString(R.string.invite_share_failed))
                }
            })
            shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC)
        }
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Does nothing until a Facebook share has run, because the manager starts out null.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    fun isAppInstalled(context: Context, packageName: String): Boolean {
        val packageManager = context.packageManager
        return try {
            // getApplicationInfo throws when the package is absent, and the catch turns that into
            // false.
            packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
