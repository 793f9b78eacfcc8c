/*
 * Shows a QR code for the share URL with a logo, and lets the user save it to the gallery.
 * initViews generates the bitmap into qrBitmap, which the save step later draws and dismiss then
 * recycles, so saving has to finish before dismiss. loadData sizes the share card and the QR view
 * from the screen size. A tap on save goes through checkStoragePermissionAndSave, which either
 * saves at once or requests storage access and saves from the StoragePermissionListener callback.
 * Saving draws the QR onto a background image, stores the result, shows a success or failure
 * toast, and closes the dialog.
 */
package com.miritix.headline.invite.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.base.dialog.BaseDialog
import com.miritix.headline.util.DisplayUtil
import com.miritix.headline.util.ImageSaver
import com.miritix.headline.util.QrCodeGenerator
import com.miritix.headline.util.ToastUtil
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions

class InviteQrcodeDialog(private val mContext: Context, private val shareUrl: String) : BaseDialog(mContext, R.style.dialog_news_guide) {

    /**
     * Holds the only reference to the generated QR so that both the save step and dismiss can
     * reach it; it stays null until initViews runs.
     */
    private var qrBitmap: Bitmap? = null

    override fun initViews() {
        val logoBitmap = BitmapFactory.decodeResource(mContext.resources, R.mipmap.ic_aplus_headline)

        qrBitmap = QrCodeGenerator.generateQrCode(shareUrl, logoBitmap)
        findViewById<ImageView>(R.id.img_qr).setImageBitmap(qrBitmap)
        findViewById<ImageView>(R.id.img_close).setOnClickListener { dismiss() }

        findViewById<TextView>(R.id.tv_save_qr).setOnClickListener { checkStoragePermissionAndSave(this) }
    }

    override fun loadData() {
        val rlp = findViewById<RelativeLayout>(R.id.rl_share_content).layoutParams
        // The card height is a fixed 1.25 times its width; for example, a 1000 px screen gives 851
        // px wide and 1063 px high, after each toInt truncation.
        val shareViewWidth = (DisplayUtil.getScreenWidth() * 0.8518519f).toInt()
        rlp.width = shareViewWidth
        rlp.height = (shareViewWidth * 1.25f).toInt()
        findViewById<RelativeLayout>(R.id.rl_share_content).layoutParams = rlp

        val lllp = findViewById<LinearLayout>(R.id.ll_qrcode_bottom).layoutParams
        lllp.width = shareViewWidth
        findViewById<LinearLayout>(R.id.ll_qrcode_bottom).layoutParams = lllp

        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.topMargin = (DisplayUtil.getScreenHeight() * 0.22916667f).toInt()
        params.width = (DisplayUtil.getScreenWidth() * 0.37037036f).toInt()
        // Sets the height equal to the width, so the QR view is always square.
        params.height = params.width
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        findViewById<ImageView>(R.id.img_qr).layoutParams = params
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_invite_qrcode
    }

    override fun dismiss() {
        // Recycling frees the pixel memory, after which the bitmap can no longer be drawn;
        // saveQrToGallery therefore calls dismiss only after its drawing is done.
        qrBitmap?.recycle()
        super.dismiss()
    }

    /**
     * Keeps the dialog so that an asynchronous permission result can still reach that instance's
     * save step.
     */
    private class StoragePermissionListener(private val dialog: InviteQrcodeDialog) : OnPermission {
        override fun noPermission(denied: MutableList<String>?, quick: Boolean) {
            // A refusal of storage permission only skips the save; the dialog stays open.
        }

        override fun hasPermission(granted: MutableList<String>?, all: Boolean) {
            // Saves only when every requested storage permission was granted; a partial grant does
            // nothing.
            if (all) {
                saveQrFromCallback(dialog)
            }
        }
    }

    private fun saveQrToGallery() {
        val bgBitmap = BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_share_qrcode_bg)
        val width = bgBitmap.width
        val height = bgBitmap.height
        val qrWidth = qrBitmap?.width
        val newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(newBitmap)

        canvas.drawBitmap(bgBitmap, 0f, 0f, null)

        if (qrWidth != null) {
            qrBitmap?.let {
                // Centres the QR horizontally and puts its top a quarter of its width above the
                // vertical midpoint, using integer division; for example, a 600x800 background
                // with a 200 px QR draws at (200, 350).
                canvas.drawBitmap(it, (width / 2 - qrWidth / 2).toFloat(), (height / 2 - qrWidth / 4).toFloat(), Paint())
            }
        }
        canvas.save()
        canvas.restore()

        newBitmap?.run {
            if (ImageSaver.saveBitmap(this)) {
                ToastUtil.showNormalToast(mContext.resources.getString(R.string.invite_save_success))
            } else {
                ToastUtil.showNormalToast(mContext.resources.getString(R.string.invite_save_fail))
            }
        }
        // Closes the dialog whether the save succeeded or failed.
        dismiss()
    }

    companion object {
        private fun checkStoragePermissionAndSave(dialog: InviteQrcodeDialog) {
            if (!XXPermissions.isHasPermission(dialog.mContext, Permission.Group.STORAGE)) {
                // Returns right after the request, so nothing is saved until the listener reports
                // the grant.
                XXPermissions.with(dialog.mContext as Activity).constantRequest().permission(Permission.Group.STORAGE).request(StoragePermissionListener(dialog))
                return
            }

            dialog.saveQrToGallery()
        }

        private fun saveQrFromCallback(dialog: InviteQrcodeDialog) {
            dialog.saveQrToGallery()
        }
    }
}
