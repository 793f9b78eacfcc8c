package com.miritix.headline.mission

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.TestBackend
import com.miritix.headline.config.session.SessionWriter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.ad.idleUntil
import com.miritix.headline.http.RequestParam
import com.miritix.headline.mission.activity.AuditRecordActivity
import com.miritix.headline.mission.activity.ETaskDayOneActivity
import com.miritix.headline.mission.adapter.AuditRecordRvAdapter
import com.miritix.headline.mission.response.ETaskLog
import com.miritix.headline.server.BackendServer
import com.miritix.headline.util.RequestParamsUtil
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Signs in as the user of this device id (a new device gives a new user with no gold). */
fun signIn(device: String): BackendServer.User {
    val context = RuntimeEnvironment.getApplication()
    // The permission lets the app read the device id set next, and that id picks the backend user.
    shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    shadowOf(context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setDeviceId(device)
    val info = ApiRetrofit.INSTANCE.API.getDeviceCertification(
        RequestParam.requestParamLoginStatus(context), RequestParamsUtil.getRequestParams(context))
        .blockingFirst().body()!!.data!!.userInfo
    SessionWriter.saveUserInfo(info)
    // This is the backend's own record of the user, so callers read gold as the server holds it.
    return TestBackend.server!!.userByToken(info.token)!!
}

/** Waits until the screen's loading dialog (a request or an upload) is gone. */
fun settle() = assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.isShowing != true })

/** Clicks the row with this name in the app popup the screen shows (source, installed or uploaded apps). */
fun pickFromPopup(name: String) {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    assertTrue(idleUntil { app.latestPopupWindow?.isShowing == true })
    val list = app.latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.mSourceAppRv)
    // The popup list is measured and laid out by hand at 1080 wide and at most 1920 high. This
    // gives it child rows to search by name.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
    list.layout(0, 0, 1080, list.measuredHeight)
    (0 until list.childCount).map { list.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.mSourceAppTv).text == name }.performClick()
}

/** Answers the picker the screen has just opened with this many new pictures, as the device picker returns them. */
fun pickPictures(screen: Activity, count: Int): List<Uri> {
    val uris = (1..count).map {
        // Each picture is a real 8x8 PNG in a temp file, so the screen can read and upload it.
        val png = File.createTempFile("shot", ".png")
        png.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        Uri.fromFile(png)
    }
    // The first uri creates the clip and the rest are added as items. count must be at least 1, or
    // uris[0] throws.
    val clip = ClipData.newRawUri("shots", uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
    // Answers the activity last started for a result, with RESULT_OK.
    shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
    settle()
    return uris
}

/** A private field of a screen (the form it fills). */
@Suppress("UNCHECKED_CAST")
fun <T> field(screen: Any, name: String): T = screen.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(screen) as T

/** On the first-day e-task screen: source app, the installed "Star Farm", the screenshots, confirm. */
fun submitETaskOnScreen(opened: MutableList<Any>): ETaskDayOneActivity {
    val context = RuntimeEnvironment.getApplication()
    shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    // The package is labelled "Star Farm" so it appears among the installed apps in the popup.
    shadowOf(context.packageManager).installPackage(PackageInfo().apply {
        packageName = "com.example.farm"
        applicationInfo = ApplicationInfo().apply { packageName = "com.example.farm"; nonLocalizedLabel = "Star Farm" }
    })
    val form = Robolectric.buildActivity(ETaskDayOneActivity::class.java).setup().get()
    opened.add(form)
    form.findViewById<View>(R.id.mSelectSourceAppTv).performClick()
    pickFromPopup("Play Rewards")
    form.findViewById<View>(R.id.mAdPlacementScreenshotIv).performClick()
    pickPictures(form, 1)
    form.findViewById<View>(R.id.mSelectPhoneAppTv).performClick()
    pickFromPopup("Star Farm")
    settle() // its icon is uploaded
    form.findViewById<View>(R.id.mAppShopScreenshotIv).performClick()
    pickPictures(form, 1)
    form.findViewById<View>(R.id.mAppLevelScreenshot_1).performClick()
    // The level screenshot takes two pictures.
    pickPictures(form, 2)
    form.findViewById<View>(R.id.mConfirmBtn).performClick()
    assertTrue(idleUntil { ShadowToast.showedCustomToast("Submitted, it will be reviewed", R.id.mNormalTv) })
    return form
}

/** Opens the audit records, waits for the newest e-task and expands its history. */
fun openAuditRecords(opened: MutableList<Any>): AuditRecordRvAdapter {
    val context = RuntimeEnvironment.getApplication()
    val records = Robolectric.buildActivity(AuditRecordActivity::class.java, AuditRecordActivity.createIntent(context, false)).setup().get()
    opened.add(records)
    val list = records.findViewById<RecyclerView>(R.id.mRecyclerView)
    val adapter = list.adapter as AuditRecordRvAdapter
    // Waits until the newest record is an e-task log.
    assertTrue(idleUntil { adapter.data.firstOrNull() is ETaskLog })
    // Laid out at full-screen size so position 0 has a view holder to click.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 1920)
    list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    idleUntil()
    return adapter
}
