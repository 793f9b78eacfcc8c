/*
 * Collects a follow-up sign-in submission: the user picks one of their uploaded apps from a popup
 * list and up to three level screenshots, then confirms. App choices come from FollowUpPresenter
 * through onAppListLoaded into a shared adapter, whose item clicks set extraId and hasSoftware.
 * Screenshots go from the picker into onActivityResult, which previews them, queues each path with
 * its slot and asks the presenter to upload. onFilesUploaded then writes the returned URLs into
 * their slots and rebuilds lvImages. The submit request is sent only once both hasSoftware and
 * hasLevelScreenshot are true.
 */
package com.miritix.headline.mission.activity

import android.content.Intent
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.miritix.headline.R
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.config.UrlConfig
import com.miritix.headline.mission.adapter.UploadedAppRvAdapter
import com.miritix.headline.mission.audit.FollowUpPresenter
import com.miritix.headline.mission.helper.MissionHelper
import com.miritix.headline.mission.response.FollowUpSubmitData
import com.miritix.headline.mission.response.UploadedAppInfo
import com.miritix.headline.mission.view.FollowUpView
import com.miritix.headline.user.activity.WebViewActivity
import com.miritix.headline.userDetail.response.MutilFileData
import com.miritix.headline.util.SpUtils
import com.miritix.headline.util.ToastUtil
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.tools.ScreenUtils
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import kotlinx.android.synthetic.main.activity_follow_up_sign_in.*
import java.io.File

class FollowUpSignInActivity : BaseActivity(), View.OnClickListener, FollowUpView {

    // FollowUpData
    private lateinit var mFollowUpData: FollowUpSubmitData

    // 软件有无上传标志
    private var hasSoftware = false
    // 等级截图有无上传标志
    private var hasLevelScreenshot = false
    // 应该截图是否有图片标志 1
    private var hasImage1 = false
    // 应用截图是否有图片标志 2
    private var hasImage2 = false
    // 应用截图是否有图片标志 3
    private var hasImage3 = false

    // appList
    private val uploadedApps = mutableListOf<UploadedAppInfo>()
    // Rv adapter
    private lateinit var mAdapter: UploadedAppRvAdapter
    /**
     * Stays true until a non-empty app list arrives, so clicking the app selector keeps requesting
     * the list until then.
     */
    private var emptyAppList = true

    /**
     * Picked screenshot paths waiting for upload, paired index by index with pendingSlots; cleared
     * only when an upload succeeds, so a pick whose upload never reports back is sent again with
     * the next pick.
     */
    private val pendingImagePaths = ArrayList<String>()

    /** The slot (0 to 2) of each path in pendingImagePaths, and the uploaded URL of each slot. */
    private val pendingSlots = ArrayList<Int>()
    /**
     * Uploaded URL per zero-based screenshot slot; null marks a slot with no uploaded image yet.
     */
    private val levelImageUrls = arrayOfNulls<String>(3)

    // presenter
    override fun createPresenter(): BasePresenter<*> {
        return FollowUpPresenter(this)
    }

    override fun loadData() {
        // mFollowUpData is lateinit, so it must be created here before a submit, an upload result
        // or an app item click reads it; uid comes from the stored sp_key_uid value.
        mFollowUpData = FollowUpSubmitData()
        mFollowUpData.uid = SpUtils.getInstance().getInt("sp_key_uid")
    }

    override fun initViews() {
        loadingDialog = QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create()
        // Rv adapter
        mAdapter = UploadedAppRvAdapter(uploadedApps)
        // The adapter wraps uploadedApps itself, so onAppListLoaded only has to add to that list
        // and notify.
        mAdapter.onItemClickListener = AppItemClickListener(this)

        mBackIv.setOnClickListener(this)
        mSelectAppTv.setOnClickListener(this)
        mClickToSeeExampleTv.setOnClickListener(this)
        mAppLevel_1.setOnClickListener(this)
        mAppLevel_2.setOnClickListener(this)
        mAppLevel_3.setOnClickListener(this)
        mConfirmBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // A missing app is reported first; the missing-screenshot toast shows only once an app
            // has been chosen.
            R.id.mConfirmBtn -> if (!hasSoftware || !hasLevelScreenshot) {
                when {
                    !hasSoftware -> ToastUtil.showNormalToast(getString(R.string.mission_please_upload_your_software))
                    !hasLevelScreenshot -> ToastUtil.showNormalToast(getString(R.string.mission_please_upload_app_level_screenshot))
                }
            } else {
                (presenter as FollowUpPresenter?)?.requestSubmitFollowUpInfo(mFollowUpData)
            }
            // Once the list has loaded, later clicks reuse it without another request.
            R.id.mSelectAppTv -> if (emptyAppList) {
                (presenter as FollowUpPresenter?)?.requestUploadedAppsInfo()
            } else {
                showSourceAppPopup()
            }
            R.id.mClickToSeeExampleTv -> {
                // 跳转浏览器页面
                startActivity(Intent(WebViewActivity.createIntent(this,
                        "", UrlConfig.ImageUrls.appRankImgUrl, false)))
            }
            R.id.mAppLevel_1 -> {
                // 还没有图片时选三张，否则只重选第一张
                when {
                    // The last argument is the request code onActivityResult reads. With no
                    // screenshot yet, every slot opens the same request 5 picker, so a pick fills
                    // from the first slot whichever slot was tapped.
                    !hasImage1 && !hasImage2 && !hasImage3 -> MissionHelper.openPictureSelector(this, 3, 2, 5)
                    else -> MissionHelper.openPictureSelector(this, 1, 1, 5)
                }
            }
            R.id.mAppLevel_2 -> {
                // 从第二张开始补选
                when {
                    !hasImage1 && !hasImage2 && !hasImage3 -> MissionHelper.openPictureSelector(this, 3, 2, 5)
                    // Example: with only slot 1 filled, tapping slot 2 opens request 6 and a
                    // two-image pick fills slots 2 and 3; once slot 2 or 3 has an image, the else
                    // branch re-picks starting at slot 2.
                    hasImage1 && !hasImage2 && !hasImage3 -> MissionHelper.openPictureSelector(this, 2, 2, 6)
                    else -> MissionHelper.openPictureSelector(this, 1, 2, 6)
                }
            }
            R.id.mAppLevel_3 -> {
                // 补选剩下的图片
                when {
                    !hasImage1 && !hasImage2 && !hasImage3 -> MissionHelper.openPictureSelector(this, 3, 2, 5)
                    hasImage1 && !hasImage2 && !hasImage3 -> MissionHelper.openPictureSelector(this, 2, 2, 6)
                    // Both remaining branches open request 7, which fills only slot 3, so this
                    // case and every state not matched above re-pick just the third slot.
                    hasImage1 && hasImage2 && !hasImage3 -> MissionHelper.openPictureSelector(this, 1, 2, 7)
                    else -> MissionHelper.openPictureSelector(this, 1, 2, 7)
                }
            }
            R.id.mBackIv -> finish()
            else -> {
            }
        }
    }

    // view
    override fun showMessage(msg: String) {
        ToastUtil.showNormalToast(msg)
    }

    override fun showErrorMessage(msg: String) {
        ToastUtil.showNormalToast(msg)
    }

    // sourceAppPopup
    private var sourceAppPopup: QMUIPopup? = null

    /**
     * The popup object is built once and reused, but its content view is inflated anew on every
     * call and bound to the shared mAdapter; its width is the full screen width and its height
     * wraps the list.
     */
    private fun showSourceAppPopup() {
        if (sourceAppPopup == null) {
            sourceAppPopup = QMUIPopup(this)
        }
        val view = LayoutInflater.from(this).inflate(R.layout.layout_source_app, null)
        view.layoutParams = if (sourceAppPopup != null) QMUIPopup.generateLayoutParam(ScreenUtils.getScreenWidth(this), ViewGroup.LayoutParams.WRAP_CONTENT) else null
        sourceAppPopup?.setContentView(view)
        // RecyclerView
        val recyclerView = view.findViewById<RecyclerView>(R.id.mSourceAppRv)
        // layout manager
        recyclerView.layoutManager = LinearLayoutManager(this)
        // adapter
        recyclerView.adapter = mAdapter
        sourceAppPopup?.setAnimStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)
        sourceAppPopup?.setPreferredDirection(QMUIPopup.DIRECTION_BOTTOM)
        // Showing dims the window to half alpha; this listener restores full alpha on any
        // dismissal, including the one made by an item click.
        sourceAppPopup?.setOnDismissListener { MissionHelper.setWindowAlpha(this@FollowUpSignInActivity, 1f) }
        // Skips showing and dimming when the popup is already visible, so a repeated call does not
        // show it twice.
        if (!sourceAppPopup?.isShowing!!) {
            sourceAppPopup?.show(mSelectAppTv)
            MissionHelper.setWindowAlpha(this@FollowUpSignInActivity, 0.5f)
        }
    }

    // 照片选择器返回
    // 请求码 5/6/7 分别从第 1/2/3 张图开始填充
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null data Intent, as when the picker returns nothing, leaves the slots and pending
        // uploads unchanged.
        if (data == null) return
        val dataList = PictureSelector.obtainMultipleResult(data)
        when (requestCode) {
            // Request 6 starts at slot 2, so one image goes to slot 2 and two images go to slots 2
            // and 3; each branch previews the compressed file and sets that slot's flag.
            6 -> when (dataList.size) {
                1 -> {
                    val file1 = Uri.fromFile(File(dataList[0].compressPath))
                    Glide.with(this).load(file1).into(mAppLevel_2)
                    hasImage2 = true
                }
                2 -> {
                    val file1 = Uri.fromFile(File(dataList[0].compressPath))
                    val file2 = Uri.fromFile(File(dataList[1].compressPath))
                    Glide.with(this).load(file1).into(mAppLevel_2)
                    Glide.with(this).load(file2).into(mAppLevel_3)
                    hasImage2 = true
                    hasImage3 = true
                }
            }
            // Request code 7 only fills slot 3; its picker allows a single image.
            7 -> {
                val file1 = Uri.fromFile(File(dataList[0].compressPath))
                Glide.with(this).load(file1).into(mAppLevel_3)
                hasImage3 = true
            }
            5 -> when (dataList.size) {
                1 -> {
                    val file1 = Uri.fromFile(File(dataList[0].compressPath))
                    Glide.with(this).load(file1).into(mAppLevel_1)
                    hasImage1 = true
                }
                2 -> {
                    val file1 = Uri.fromFile(File(dataList[0].compressPath))
                    val file2 = Uri.fromFile(File(dataList[1].compressPath))
                    Glide.with(this).load(file1).into(mAppLevel_1)
                    Glide.with(this).load(file2).into(mAppLevel_2)
                    hasImage1 = true
                    hasImage2 = true
                }
                3 -> {
                    val file1 = Uri.fromFile(File(dataList[0].compressPath))
                    val file2 = Uri.fromFile(File(dataList[1].compressPath))
                    val file3 = Uri.fromFile(File(dataList[2].compressPath))
                    Glide.with(this).load(file1).into(mAppLevel_1)
                    Glide.with(this).load(file2).into(mAppLevel_2)
                    Glide.with(this).load(file3).into(mAppLevel_3)
                    hasImage1 = true
                    hasImage2 = true
                    hasImage3 = true
                }
            }
        }
        // Every picked path is queued for upload with its slot: request codes 5/6/7 start at slot
        // 0/1/2.
        dataList.forEachIndexed { i, it ->
            pendingImagePaths.add(it.compressPath)
            // Example: request 6 with two images queues slots 6-5+0 = 1 and 6-5+1 = 2, the
            // zero-based indexes into levelImageUrls.
            pendingSlots.add(requestCode - 5 + i)
        }
        (presenter as FollowUpPresenter?)?.uploadFilePaths(pendingImagePaths)
    }

    // 上传文件回调
    override fun onFilesUploaded(result: MutilFileData, msg: String) {
        // Relies on the i-th returned URL belonging to the i-th pending path, since pendingSlots
        // was built in the same order as the paths sent; both lists are cleared only after every
        // URL is placed.
        result.fileUrls.forEachIndexed { i, url -> levelImageUrls[pendingSlots[i]] = url }
        pendingImagePaths.clear()
        pendingSlots.clear()
        // Any successful upload enables submission, and nothing in this class sets the flag back
        // to false.
        hasLevelScreenshot = true
        // Each uploaded URL takes its slot, so a re-picked slot replaces only its own URL; lvImages
        // joins the slots in order, e.g. u1, u2 and u3 become "u1,u2,u3".
        val imageStr = org.apache.commons.lang3.StringUtils.join(levelImageUrls.filterNotNull(), ",")
        // Null slots are dropped before joining, so with slots 1 and 3 uploaded and slot 2 empty,
        // lvImages is "u1,u3".
        mFollowUpData.lvImages = imageStr
        ToastUtil.showNormalToast(msg)
    }

    // appList
    override fun onAppListLoaded(result: MutableList<UploadedAppInfo>) {
        // An empty result keeps emptyAppList true and shows no popup, so the next selector click
        // requests the list again.
        if (result.isEmpty()) {
            emptyAppList = true
            ToastUtil.showNormalToast(getString(R.string.common_no_data_toast))
            return
        }
        // Results are appended to any earlier entries; with data this path is reached at most
        // once, because emptyAppList then turns false and the selector stops requesting.
        uploadedApps.addAll(result)
        mAdapter.notifyDataSetChanged()
        emptyAppList = false
        showSourceAppPopup()
    }

    // request failed
    override fun onRequestFailed(msg: String) {
        ToastUtil.showNormalToast(msg)
    }

    // progress dialog
    private var loadingDialog: QMUITipDialog? = null

    override fun showLoading() {
        // loadingDialog is created in initViews; before that, the null-safe calls here and in
        // hideLoading do nothing.
        loadingDialog?.show()
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_follow_up_sign_in
    }

    // private inner class
    private class AppItemClickListener(private val activity: FollowUpSignInActivity) : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            // position indexes uploadedApps directly, the same list the adapter displays.
            val mSelectAppTv = activity.mSelectAppTv
            // 写入 tv
            mSelectAppTv.text = activity.uploadedApps[position].appName
            // 写入 data
            activity.mFollowUpData.extraId = activity.uploadedApps[position].appId
            // The name and extraId above are written either way; the popup is dismissed and
            // hasSoftware set only when the popup is showing at click time.
            if (activity.sourceAppPopup?.isShowing!!) {
                activity.sourceAppPopup?.dismiss()
                // 改变标志
                activity.hasSoftware = true
            }
        }
    }
}
