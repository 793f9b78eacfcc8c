/*
 * Drives the splash screen's launch sequence. Once the phone-state and coarse-location permissions
 * are held and the network is up, it asks SplashPresenter to check for an update, then to check
 * device certification, and finally opens ChannelSelectorActivity or MainActivity. The presenter
 * answers through the SplashView callbacks here. showUpdate decides whether certification is
 * checked at once, after an optional-update dialog is closed, or not at all for a forced update.
 * Each certification outcome ends in navigateToNext, which reads the firstInstall flag that
 * checkNetworkAndInit sets.
 */
package com.miritix.headline.splash.activity

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import com.miritix.headline.R
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.config.session.SessionWriter
import com.miritix.headline.main.activity.MainActivity
import com.miritix.headline.splash.presenter.SplashPresenter
import com.miritix.headline.splash.response.UpdateData
import com.miritix.headline.splash.update.ForceUpdateDialog
import com.miritix.headline.splash.update.UpdateVersionDialog
import com.miritix.headline.splash.view.SplashView
import com.miritix.headline.user.response.UserInfo
import com.miritix.headline.util.LogUtil
import com.miritix.headline.util.NetworkUtils
import com.miritix.headline.util.SpUtils
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import kotlin.system.exitProcess

class SplashActivity : BaseActivity(), SplashView {

    /**
     * 是否第一次安装
     */
    private var firstInstall = false

    /**
     * 创建presenter
     */
    override fun createPresenter(): BasePresenter<*> {
        // The casts to SplashPresenter? elsewhere in this class rely on this being the presenter
        // instance.
        return SplashPresenter(this)
    }

    override fun getLayoutId() = R.layout.activity_splash

    /**
     * 设备未激活
     */
    override fun onCertificationRequired(userInfo: UserInfo) {
        LogUtil.logError("put status----> 0")
        // An uncertified device is recorded as status 0. A null or empty registration URL is
        // stored as an empty string, so both keys are overwritten in every case.
        SpUtils.getInstance().put("sp_user_status", 0)
        val regUrl = userInfo.regUrl
        if (regUrl.isNullOrEmpty()) {
            SpUtils.getInstance().put("sp_user_regurl", "")
        } else {
            SpUtils.getInstance().put("sp_user_regurl", regUrl)
        }
        navigateToNext()
    }

    /**
     * 设备已激活
     */
    override fun onCertified(userInfo: UserInfo) {
        LogUtil.logError("put status----> ${userInfo.status}")
        // When certified, the whole user info is saved through SessionWriter rather than as the
        // individual keys used in the uncertified case.
        SessionWriter.saveUserInfo(userInfo)
        navigateToNext()
    }

    override fun showUpdate(result: UpdateData) {
        val hasUpdate = result.hasUpdate
        val force = result.force
        val updateUrl = result.updateUrl
        // There are three cases. With no update, the certification check starts at once. An
        // optional update waits until its dialog is cancelled. A forced update shows a dialog that
        // cannot be dismissed, and this branch does not go on to the certification check.
        if (!hasUpdate) {
            (presenter as SplashPresenter?)?.checkDeviceCertification()
        } else if (hasUpdate && !force) {
            val updateVersionDialog = UpdateVersionDialog(this, updateUrl)
            updateVersionDialog.show()
            updateVersionDialog.setOnCancelClickListener(object : UpdateVersionDialog.CancelClickListener {
                override fun onCancelClick() {
                    (presenter as SplashPresenter?)?.checkDeviceCertification()
                }
            })
            // The back-button cancel continues the same way as the cancel button. Touching outside
            // is disabled, so the dialog cannot close without continuing.
            updateVersionDialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                override fun onCancel(di: DialogInterface) {
                    (presenter as SplashPresenter?)?.checkDeviceCertification()
                }
            })
            updateVersionDialog.setCanceledOnTouchOutside(false)
        } else if (hasUpdate && force) {
            val forceUpdateDialog = ForceUpdateDialog(this, updateUrl)
            forceUpdateDialog.show()
            forceUpdateDialog.setCanceledOnTouchOutside(false)
            forceUpdateDialog.setCancelable(false)
        }

    }

    /**
     * 设备激活失败
     */
    override fun onCertificationFailed() {
        navigateToNext()
    }

    override fun loadData() {

    }

    override fun initViews() {
        // Startup continues directly only when both permissions are already held; otherwise
        // PermissionCallback handles the request result.
        if (XXPermissions.isHasPermission(
                this,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        ) {
            //网络状态判断一次
            checkNetworkAndInit()
        } else {
            XXPermissions.with(this)
                .permission(
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
                .request(PermissionCallback(this))
        }
    }

    class PermissionCallback(val activity: SplashActivity) : OnPermission {
        /**
         * Exits only when more than one permission is denied, which here means both; a single
         * denial does nothing in this method.
         */
        override fun noPermission(denied: MutableList<String>?, quick: Boolean) {
            if (denied != null && denied.size > 1) {
                exitProcess(0)
            }
        }

        override fun hasPermission(granted: MutableList<String>?, all: Boolean) {
            // Example: phone state granted and location denied gives all = false with granted
            // holding only READ_PHONE_STATE, so startup continues; the reverse exits. A null
            // granted list with all = false does nothing.
            if (all) {
                activity.checkNetworkAndInit()
            } else {
                if (granted != null) {
                    //如果没有手机状态权限 直接退出
                    if (!granted.contains(Manifest.permission.READ_PHONE_STATE)) {
                        exitProcess(0)
                    } else {
                        activity.checkNetworkAndInit()
                    }
                }
            }
        }
    }

    /**
     * 检查网络状态
     */
    private fun checkNetworkAndInit() {
        // With no network, a non-cancellable dialog is shown whose only action finishes the
        // activity, so there is no retry.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            QMUIDialog.MessageDialogBuilder(this)
                .setTitle(getString(R.string.common_network_anomaly))
                .setMessage(getString(R.string.common_check_your_network))
                .addAction(getString(R.string.common_confirm), QMUIDialogAction.ActionListener { dialog, _ ->
                        dialog.dismiss()
                        finish()
                })
                .setCancelable(false)
                .setCanceledOnTouchOutside(false).create().show()
        } else {
            (presenter as SplashPresenter?)?.checkUpdate()
            // A missing key counts as a first install, because the default is true. navigateToNext
            // reads this value later.
            firstInstall = SpUtils.getInstance().getBoolean("sp_user_first_install", true)!!
        }
    }

    /**
     * 跳转到渠道选择或者首页
     */
    private fun navigateToNext() {
        // finish() in both branches removes the splash screen from the back stack.
        if (firstInstall) {
            startActivity(Intent(this, ChannelSelectorActivity::class.java))
            finish()
        } else {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }
}
