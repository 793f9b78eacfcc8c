/*
 * Collects a first-day task submission and sends it through TaskSubmitPresenter. The submission
 * holds a chosen source app, a chosen installed app, an ad placement screenshot, an app store
 * screenshot and up to three level screenshots. Clicks either open a list popup or a picture
 * picker. Picker results come back in onActivityResult by request code, are shown with Glide and
 * uploaded with a type number. The presenter answers through the ETaskView callbacks, and
 * onUploadResult writes each returned URL into the shared eTaskData and raises a readiness flag.
 * The confirm button submits only when all five readiness flags are set.
 */
package com.miritix.headline.mission.activity

import android.content.Intent
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View

import com.miritix.headline.R
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.base.response.AppInfo
import com.miritix.headline.config.UrlConfig
import com.miritix.headline.mission.adapter.AppInfoRvAdapter
import com.miritix.headline.mission.adapter.SourceAppRvAdapter
import com.miritix.headline.mission.helper.MissionHelper
import com.miritix.headline.mission.audit.TaskSubmitPresenter
import com.miritix.headline.mission.view.ETaskView
import com.miritix.headline.mission.response.ETaskSubmitData
import com.miritix.headline.mission.response.SourceAppData
import com.miritix.headline.mission.response.SourceAppInfo
import com.miritix.headline.user.activity.WebViewActivity
import com.miritix.headline.userDetail.response.MutilFileData
import com.miritix.headline.util.SpUtils
import com.miritix.headline.util.ToastUtil
import com.bumptech.glide.Glide
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.tools.ScreenUtils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import kotlinx.android.synthetic.main.activity_etask_day_one.*

import java.io.File

/**
 * Acts as its own click listener for every tappable view and as the ETaskView that the presenter
 * calls back with lists and upload results.
 */
class ETaskDayOneActivity : BaseActivity(), View.OnClickListener, ETaskView {

    private var progressDialog: QMUITipDialog? = null
    private var permissionDeniedDialog: QMUIDialog? = null
    private lateinit var sourceAppAdapter: SourceAppRvAdapter
    private lateinit var appInfoAdapter: AppInfoRvAdapter
    private var sourceAppPopup: QMUIPopup? = null
    private var phoneAppPopup: QMUIPopup? = null
    /**
     * Mark which level image views already show a picked screenshot. onClick reads these three
     * flags to choose how many images a picker may return and which request code it uses.
     */
    private var levelScreenshot1Set = false
    private var levelScreenshot2Set = false
    private var levelScreenshot3Set = false
    /**
     * Readiness flags read by the confirm button. They are set only by a popup item click or by an
     * upload result, and never cleared.
     */
    private var sourceAppSelected = false
    private var adPlacementUploaded = false
    private var phoneAppSelected = false
    private var appStoreImageUploaded = false
    private var levelImagesUploaded = false
    /**
     * Created in loadData. Item clicks and upload results write into it, so loadData must run
     * before any of them.
     */
    private lateinit var eTaskData: ETaskSubmitData
    private val sourceApps: MutableList<SourceAppInfo> = arrayListOf()
    private val appInfos: MutableList<AppInfo> = arrayListOf()
    /**
     * These stay true until a non-empty list arrives. While true, each tap asks the presenter
     * again instead of opening a popup with an empty list.
     */
    private var sourceAppsPending = true
    private var phoneAppsPending = true
    /**
     * Level screenshot files picked but not yet answered by an upload result. Every level upload
     * sends this whole list, so two picks made before a result are sent together.
     */
    private val screenshotFiles = arrayListOf<File>()
    /** The level slot (0 to 2) of each file in screenshotFiles, and the uploaded URL of each slot. */
    private val screenshotSlots = arrayListOf<Int>()
    /**
     * Kept across uploads, so uploading one slot keeps the URLs of the other slots. Empty slots
     * are skipped when the URLs are joined.
     */
    private val levelImageUrls = arrayOfNulls<String>(3)

    override fun createPresenter() = TaskSubmitPresenter(this)

    override fun getLayoutId() = R.layout.activity_etask_day_one

    override fun loadData() {
        // The uid is read from shared preferences under the key sp_key_uid and copied into the
        // fresh submission.
        val uid = SpUtils.getInstance().getInt("sp_key_uid")
        eTaskData = ETaskSubmitData()
        eTaskData.uid = uid
    }

    override fun initViews() {
        // A loading dialog that showLoading and hideLoading show and dismiss for the presenter.
        progressDialog = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create()
        // Shown when storage permission is refused. Its OK action opens the app's permission
        // settings, and Cancel only dismisses the dialog.
        permissionDeniedDialog = QMUIDialog.MessageDialogBuilder(this)
                .setTitle(getString(R.string.mission_permission_denied))
                .setMessage(getString(R.string.mission_open_permission) as CharSequence)
                .addAction(getString(R.string.common_cancel), CancelDialogClickListener)
                .addAction(getString(R.string.common_ok), object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog?, index: Int) {
                        XXPermissions.gotoPermissionSettings(this@ETaskDayOneActivity)
                        dialog?.dismiss()
                    }
                })
                .create()
        sourceAppAdapter = SourceAppRvAdapter(sourceApps)
        // Name and id are written on every click, but the selection flag is set only when the
        // popup is showing at that moment, along with dismissing it.
        sourceAppAdapter.setOnItemClickListener { _, _, position ->
            mSelectSourceAppTv.text = sourceApps[position].appName
            eTaskData.sourceAppId = sourceApps[position].appId
            if (sourceAppPopup?.isShowing!!) {
                sourceAppPopup?.dismiss()
                sourceAppSelected = true
            }
        }

        appInfoAdapter = AppInfoRvAdapter(appInfos)
        // Package and name go into eTaskData.appInfo at once. As with source apps, the flag is set
        // only when the popup is showing.
        appInfoAdapter.setOnItemClickListener { _, _, position ->
            mSelectPhoneAppTv.text = appInfos[position].appName
            val appIconFile = appInfos[position].appIconFile
            eTaskData.appInfo.appPackage = appInfos[position].appPackage
            eTaskData.appInfo.appName = appInfos[position].appName
            // The icon alone is uploaded as type 3, so its result fills appInfo.appIcon; with no
            // icon nothing is sent. Its result sets no flag, so submit does not wait for the icon.
            if (appIconFile != null) (presenter as TaskSubmitPresenter?)?.uploadFiles(listOf(appIconFile), 3)
            if (phoneAppPopup?.isShowing!!) {
                phoneAppPopup?.dismiss()
                phoneAppSelected = true
            }
        }

        mBackIv.setOnClickListener(this)
        mSelectSourceAppTv.setOnClickListener(this)
        mSelectPhoneAppTv.setOnClickListener(this)
        mAdPlacementScreenshotIv.setOnClickListener(this)
        mAppShopScreenshotIv.setOnClickListener(this)
        mAppLevelScreenshot_1.setOnClickListener(this)
        mAppLevelScreenshot_2.setOnClickListener(this)
        mAppLevelScreenshot_3.setOnClickListener(this)
        mClickToLearn_1.setOnClickListener(this)
        mClickToLearn_2.setOnClickListener(this)
        mClickToLearn_3.setOnClickListener(this)
        mConfirmBtn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view returns at once.
        when (v?.id ?: return) {
            R.id.mBackIv -> finish()
            // The first taps fetch the list, and onSourceAppsLoaded opens the popup when the list
            // arrives. Later taps reuse the loaded list.
            R.id.mSelectSourceAppTv -> if (sourceAppsPending) (presenter as TaskSubmitPresenter?)?.requestSourceApps() else showSourceAppPopup()
            R.id.mSelectPhoneAppTv -> if (phoneAppsPending) {
                // Installed apps are loaded only with storage permission. Otherwise the permission
                // is requested first.
                if (XXPermissions.isHasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
                    (presenter as TaskSubmitPresenter?)?.loadInstalledApps(this)
                else
                    XXPermissions.with(this)
                            .constantRequest()
                            .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                            .request(object : OnPermission {
                                // Any refusal shows the dialog that leads to the permission
                                // settings.
                                override fun noPermission(denied: MutableList<String>?, quick: Boolean) {
                                    permissionDeniedDialog?.show()
                                }

                                override fun hasPermission(granted: MutableList<String>?, isAll: Boolean) {
                                    // The list is loaded only when every requested permission was
                                    // granted.
                                    if (isAll) (presenter as TaskSubmitPresenter?)?.loadInstalledApps(this@ETaskDayOneActivity)
                                }
                            })
            } else showPhoneAppPopup()

            // The last argument matches the request code that onActivityResult handles: 3 for the
            // ad placement and 4 for the store screenshot.
            R.id.mAdPlacementScreenshotIv -> MissionHelper.openPictureSelector(this, 1, 1, 3)

            R.id.mAppShopScreenshotIv -> MissionHelper.openPictureSelector(this, 1, 1, 4)

            // Before any level image is set, this allows three picks under code 5, which fill
            // slots from 0. Once any level is set, it allows one pick that replaces slot 0 only.
            R.id.mAppLevelScreenshot_1 -> if (levelScreenshot1Set || levelScreenshot2Set || levelScreenshot3Set)
                MissionHelper.openPictureSelector(this, 1, 1, 5) else MissionHelper.openPictureSelector(this, 3, 2, 5)

            // With nothing set, up to three images fill slots 0 to 2. With only slot 0 set, code 6
            // fills slots 1 and 2 in turn. Otherwise one pick replaces slot 1; for example, with
            // slots 0 and 1 set, the next image goes to slot 1.
            R.id.mAppLevelScreenshot_2 -> if (!levelScreenshot1Set && !levelScreenshot2Set && !levelScreenshot3Set)
                MissionHelper.openPictureSelector(this, 3, 2, 5)
            else if (levelScreenshot1Set && !levelScreenshot2Set && !levelScreenshot3Set)
                MissionHelper.openPictureSelector(this, 2, 2, 6)
            else MissionHelper.openPictureSelector(this, 1, 2, 6)

            // The same as level 2, except that the single-pick case uses code 7, so one image
            // lands in slot 2.
            R.id.mAppLevelScreenshot_3 -> if (!levelScreenshot1Set && !levelScreenshot2Set && !levelScreenshot3Set)
                MissionHelper.openPictureSelector(this, 3, 2, 5)
            else if (levelScreenshot1Set && !levelScreenshot2Set && !levelScreenshot3Set)
                MissionHelper.openPictureSelector(this, 2, 2, 6)
            else MissionHelper.openPictureSelector(this, 1, 2, 7)

            // Each of these opens a page in WebViewActivity with an empty title, showing the URL
            // set in UrlConfig.ImageUrls.
            R.id.mClickToLearn_1 -> startActivity(WebViewActivity.createIntent(this, "", UrlConfig.ImageUrls.adPosImgUrl, false))

            R.id.mClickToLearn_2 -> startActivity(WebViewActivity.createIntent(this, "", UrlConfig.ImageUrls.appStoreImgUrl, false))

            R.id.mClickToLearn_3 -> startActivity(WebViewActivity.createIntent(this, "", UrlConfig.ImageUrls.appRankImgUrl, false))

            R.id.mConfirmBtn ->
                if (sourceAppSelected && adPlacementUploaded && phoneAppSelected && appStoreImageUploaded && levelImagesUploaded)
                    (presenter as TaskSubmitPresenter?)?.firstSubmitETask(eTaskData)
                else if (!sourceAppSelected) showToast(getString(R.string.mission_please_select_ad_unit))
                else if (!adPlacementUploaded) showToast(getString(R.string.mission_please_upload_ad_placement))
                else if (!phoneAppSelected) showToast(getString(R.string.mission_please_select_the_software_you_downloaded))
                else if (!appStoreImageUploaded) showToast(getString(R.string.mission_please_upload_google_play_screenshot))
                else if (!levelImagesUploaded) showToast(getString(R.string.mission_please_upload_app_level_screenshot))
        }
    }

    override fun showToast(msg: String) {
        ToastUtil.showNormalToast(msg)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without data, such as a closed picker, changes nothing.
        data ?: return
        val selectList = PictureSelector.obtainMultipleResult(data)
        when (requestCode) {
            // The compressed file is shown and uploaded alone. Type 0 makes onUploadResult store
            // it as adImg.
            3 -> {
                Glide.with(this)
                        .load(Uri.fromFile(File(selectList[0].compressPath)))
                        .into(mAdPlacementScreenshotIv)

                (presenter as TaskSubmitPresenter?)?.uploadFiles(listOf(File(selectList[0].compressPath)), 0)
            }

            // Type 1 makes onUploadResult store this file as appStoreImg.
            4 -> {
                Glide.with(this)
                        .load(Uri.fromFile(File(selectList[0].compressPath)))
                        .into(mAppShopScreenshotIv)

                (presenter as TaskSubmitPresenter?)?.uploadFiles(listOf(File(selectList[0].compressPath)), 1)
            }

            5 -> {
                // The number of picked images decides how many of the level views change. The
                // first image always goes to level 1.
                when (selectList.size) {
                    1 -> {
                        val level1 = Uri.fromFile(File(selectList[0].compressPath))
                        Glide.with(this).load(level1).into(mAppLevelScreenshot_1)

                        levelScreenshot1Set = true
                    }

                    2 -> {
                        val level1 = Uri.fromFile(File(selectList[0].compressPath))
                        val level2 = Uri.fromFile(File(selectList[1].compressPath))
                        Glide.with(this).load(level1).into(mAppLevelScreenshot_1)
                        Glide.with(this).load(level2).into(mAppLevelScreenshot_2)

                        levelScreenshot1Set = true
                        levelScreenshot2Set = true
                    }

                    3 -> {
                        val level1 = Uri.fromFile(File(selectList[0].compressPath))
                        val level2 = Uri.fromFile(File(selectList[1].compressPath))
                        val level3 = Uri.fromFile(File(selectList[2].compressPath))
                        Glide.with(this).load(level1).into(mAppLevelScreenshot_1)
                        Glide.with(this).load(level2).into(mAppLevelScreenshot_2)
                        Glide.with(this).load(level3).into(mAppLevelScreenshot_3)

                        levelScreenshot1Set = true
                        levelScreenshot2Set = true
                        levelScreenshot3Set = true
                    }
                }

                // Each file records its slot by index. For example, two picks give slots 0 and 1.
                selectList.forEachIndexed { i, it ->
                    screenshotFiles.add(File(it.compressPath))
                    screenshotSlots.add(i)
                }

                // Each level upload sends the whole current batch as type 2. On success, each URL
                // replaces only the one of its slot in lvImages.
                (presenter as TaskSubmitPresenter?)?.uploadFiles(screenshotFiles, 2)
            }

            6 -> {
                when (selectList.size) {
                    1 -> {
                        val level2 = Uri.fromFile(File(selectList[0].compressPath))
                        Glide.with(this).load(level2).into(mAppLevelScreenshot_2)

                        levelScreenshot2Set = true
                    }

                    2 -> {
                        val level2 = Uri.fromFile(File(selectList[0].compressPath))
                        val level3 = Uri.fromFile(File(selectList[1].compressPath))
                        Glide.with(this).load(level2).into(mAppLevelScreenshot_2)
                        Glide.with(this).load(level3).into(mAppLevelScreenshot_3)

                        levelScreenshot2Set = true
                        levelScreenshot3Set = true
                    }
                }

                selectList.forEachIndexed { i, it ->
                    screenshotFiles.add(File(it.compressPath))
                    // The slots here start at 1. For example, two picks give slots 1 and 2.
                    screenshotSlots.add(1 + i)
                }

                (presenter as TaskSubmitPresenter?)?.uploadFiles(screenshotFiles, 2)
            }

            7 -> {
                // Only one image is taken here, and it always fills slot 2.
                val level3 = Uri.fromFile(File(selectList[0].compressPath))
                Glide.with(this).load(level3).into(mAppLevelScreenshot_3)

                levelScreenshot3Set = true

                screenshotFiles.add(File(selectList[0].compressPath))
                screenshotSlots.add(2)

                (presenter as TaskSubmitPresenter?)?.uploadFiles(screenshotFiles, 2)
            }
        }
    }

    /**
     * screenshotFiles holds only level screenshots and is cleared on a level upload result, so the
     * next pick starts an empty batch. Types 0, 1 and 2 each set the flag the confirm button
     * checks. Type 3 only stores the icon URL.
     */
    override fun onUploadResult(result: MutilFileData, uploadType: Int, msg: String) {
        when (uploadType) {
            0 -> {
                eTaskData.adImg = result.fileUrls[0]
                adPlacementUploaded = true
                showToast(msg)
            }

            1 -> {
                eTaskData.appStoreImg = result.fileUrls[0]
                appStoreImageUploaded = true
                showToast(msg)
            }

            2 -> {
                // Each uploaded URL takes the slot of its file; level screenshots are stored as
                // one comma-joined string of the slots' URLs, in slot order.
                result.fileUrls.forEachIndexed { i, url -> levelImageUrls[screenshotSlots[i]] = url }
                screenshotFiles.clear()
                screenshotSlots.clear()
                // Nulls are dropped before the join, so with only slots 0 and 2 filled the string
                // is "u0,u2" and gives no position for the gap.
                eTaskData.lvImages = org.apache.commons.lang3.StringUtils.join(levelImageUrls.filterNotNull(), ",")
                // Any level upload sets the flag, even one that fills only one slot.
                levelImagesUploaded = true
                showToast(msg)
            }
            // Only the icon URL is stored here, with no toast and no flag.
            3 -> eTaskData.appInfo.appIcon = result.fileUrls[0]
        }
    }

    override fun onAppInfosLoaded(result: List<AppInfo>) {
        // An empty list leaves the pending flag true, so the next tap asks again.
        if (result.isNotEmpty()) {
            appInfos += result
            appInfoAdapter.notifyDataSetChanged()
            showPhoneAppPopup()
            phoneAppsPending = false
        }
    }

    override fun onPhoneAppsFailed() {
        showToast(getString(R.string.mission_get_phone_apps_failed))
    }

    /**
     * Each call creates the popup once and then reuses it. It inflates a new content view every
     * time and attaches the shared appInfoAdapter to it.
     */
    private fun showPhoneAppPopup() {
        if (phoneAppPopup == null) {
            phoneAppPopup = QMUIPopup(this)
        }
        val phoneAppPopupView = LayoutInflater.from(this).inflate(R.layout.layout_source_app, null)
        // The popup spans the screen width and is given a height of 640.
        phoneAppPopupView.layoutParams = if (phoneAppPopup != null) QMUIPopup.generateLayoutParam(ScreenUtils.getScreenWidth(this), 640) else null
        phoneAppPopup?.setContentView(phoneAppPopupView)
        val phoneAppRv = phoneAppPopupView.findViewById<RecyclerView>(R.id.mSourceAppRv)
        phoneAppRv.layoutManager = LinearLayoutManager(this)
        phoneAppRv.adapter = appInfoAdapter
        phoneAppPopup?.setAnimStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)
        phoneAppPopup?.setPreferredDirection(QMUIPopup.DIRECTION_BOTTOM)

        // Dismissing the popup by any means restores full window opacity.
        phoneAppPopup?.setOnDismissListener {
            //窗口透明度恢复
            MissionHelper.setWindowAlpha(this@ETaskDayOneActivity, 1.0f)
        }

        // The window is dimmed only when the popup actually opens, so a second call while it is
        // showing does not dim the window again.
        if (!phoneAppPopup?.isShowing!!) {
            phoneAppPopup?.show(findViewById(R.id.mSelectPhoneAppTv))

            //窗口透明度调整
            MissionHelper.setWindowAlpha(this, 0.5f)
        }
    }

    /**
     * Mirrors onAppInfosLoaded for the source app list: it appends the apps, opens the popup and
     * stops further requests only for a non-empty list.
     */
    override fun onSourceAppsLoaded(result: SourceAppData) {
        if (result.sourceApps.isNotEmpty()) {
            sourceApps += result.sourceApps
            sourceAppAdapter.notifyDataSetChanged()
            showSourceAppPopup()
            sourceAppsPending = false
        }
    }

    /**
     * Built the same way as showPhoneAppPopup, but with the source app adapter, and anchored to
     * the source app text view.
     */
    private fun showSourceAppPopup() {
        if (sourceAppPopup == null) {
            sourceAppPopup = QMUIPopup(this)
        }
        val sourceAppPopupView = LayoutInflater.from(this).inflate(R.layout.layout_source_app, null)
        sourceAppPopupView.layoutParams = if (sourceAppPopup != null) QMUIPopup.generateLayoutParam(ScreenUtils.getScreenWidth(this), 640) else null
        sourceAppPopup!!.setContentView(sourceAppPopupView)
        val sourceAppRv = sourceAppPopupView.findViewById<RecyclerView>(R.id.mSourceAppRv)
        sourceAppRv.layoutManager = LinearLayoutManager(this)
        sourceAppRv.adapter = sourceAppAdapter
        sourceAppPopup?.setAnimStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)
        sourceAppPopup?.setPreferredDirection(QMUIPopup.DIRECTION_BOTTOM)

        sourceAppPopup?.setOnDismissListener {
            //窗口透明度恢复
            MissionHelper.setWindowAlpha(this@ETaskDayOneActivity, 1.0f)
        }

        if (!sourceAppPopup?.isShowing!!) {
            sourceAppPopup?.show(findViewById(R.id.mSelectSourceAppTv))

            //窗口透明度调整
            MissionHelper.setWindowAlpha(this, 0.5f)
        }
    }

    override fun hideLoading() {
        progressDialog?.dismiss()
    }

    override fun showLoading() {
        progressDialog?.show()
    }

    /**
     * A single shared listener that only dismisses its dialog. The permission dialog uses it for
     * Cancel.
     */
    private object CancelDialogClickListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog?, index: Int) {
            dialog?.dismiss()
        }
    }
}
