/*
 * Robolectric tests of the profile editor and the e-mail and account binding screens, run against
 * the in-process test backend. deviceUser signs in a device user through the API, saves it as the
 * app's session and returns the server's User record for that token; later assertions read its
 * fields after the edits. dialogClosesOnServerError swaps a route's handler for one that throws,
 * runs a click, and checks that the dialog it showed closes again. It restores the real handler in
 * a finally block either way. Launched controllers are kept in opened, and the last test takes
 * them through pause, stop and destroy.
 */
package com.miritix.headline.user

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.TestBackend
import com.miritix.headline.ad.idleUntil
import com.miritix.headline.config.session.SessionWriter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.server.BackendServer
import com.miritix.headline.server.UserEndpoints
import com.miritix.headline.userDetail.activity.BindEmailActivity
import com.miritix.headline.userDetail.activity.EditUserInfoActivity
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class UserDetailTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // Only the read matters: it runs once before any test in this class, and its value is
            // thrown away.
            TestBackend.baseUrl
        }
    }

    private val context = RuntimeEnvironment.getApplication()
    private val opened = ArrayList<ActivityController<*>>()

    private fun deviceUser(): BackendServer.User {
        val api = ApiRetrofit.INSTANCE.API
        val info = api.getDeviceCertification(RequestParam.requestParamLoginStatus(context),
            RequestParamsUtil.getRequestParams(context)).blockingFirst().body()!!.data!!.userInfo
        SessionWriter.saveUserInfo(info)
        // The backend is looked up by the token it just issued; the !! fails the test if it holds
        // no such user.
        return TestBackend.server!!.userByToken(info.token)!!
    }

    private inline fun <reified T : Activity> launch(): T =
        Robolectric.buildActivity(T::class.java).also { opened.add(it) }.setup().get()

    /**
     * True when a custom toast has shown this text in its mNormalTv view.
     */
    private fun toasted(text: String) = ShadowToast.showedCustomToast(text, R.id.mNormalTv)

    /**
     * Depth-first search that returns the first TextView with exactly this text, or null.
     */
    private fun findText(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { findText(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Runs click with the endpoint at path failing (HTTP 500); true once the dialog it showed has closed. */
    private fun dialogClosesOnServerError(path: String, click: () -> Unit): Boolean {
        val server = TestBackend.server!!
        // The real handler is saved first so the finally block can put it back, even when the
        // click or the wait throws.
        val real = server.handler(path)
        server.route(path) { throw IllegalStateException("down") }
        try {
            click()
            val dialog = ShadowDialog.getLatestDialog()
            // The dialog must be showing right after the click; if it is not, && skips the wait
            // and the result is false.
            return dialog.isShowing && idleUntil { !dialog.isShowing }
        } finally {
            server.route(path, real)
        }
    }

    @Test
    fun profileEditsWithAnUploadedAvatarComeBackFromTheServer() {
        val user = deviceUser()
        // The icon entry is cleared so the wait below only succeeds on this test's upload.
        SpUtils.getInstance().clearAttr("upload_icon")
        val edit = launch<EditUserInfoActivity>()
        val png = File(context.cacheDir, "avatar.png")
        // An 8 by 8 PNG is written to the cache so the picker result points at a real image.
        png.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // A picked file the picker can't compress (it is gone) leaves the screen as it was.
        edit.findViewById<View>(R.id.mUserAvatarRl).performClick()
        // gone.png is never written, so this first pick points at a missing file.
        val gone = Uri.fromFile(File(context.cacheDir, "gone.png"))
        shadowOf(edit).receiveResult(shadowOf(edit).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(gone))
        edit.findViewById<View>(R.id.mUserAvatarRl).performClick()
        val pick = shadowOf(edit).nextStartedActivityForResult
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        assertTrue(idleUntil { SpUtils.instance.getString("upload_icon") != null })
        edit.findViewById<EditText>(R.id.mNickEt).setText("Nova Reader")
        edit.findViewById<EditText>(R.id.mSignEt).setText("Reading every day")
        edit.findViewById<View>(R.id.mBoyRb).performClick()
        edit.findViewById<View>(R.id.mBirthTv).performClick()
        // Confirming accepts the dialog's preset date, which the birthday check below compares
        // with today's date.
        findText(ShadowDialog.getLatestDialog().window!!.decorView, "Confirm")!!.performClick()
        assertTrue(dialogClosesOnServerError("account/editProfile") { edit.findViewById<View>(R.id.mCompleteBtn).performClick() })
        // After the failed save the screen stays open, so Complete can be pressed again.
        assertTrue(!edit.isFinishing)
        edit.findViewById<View>(R.id.mCompleteBtn).performClick()
        assertTrue(idleUntil { edit.isFinishing })
        assertEquals("Nova Reader", user.name)
        assertEquals("Reading every day", user.sign)
        assertEquals(1, user.gender)
        // Today's date in yyyy-MM-dd is the value the confirmed picker date must have produced.
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date()), user.birthday)
        assertEquals(SpUtils.instance.getString("upload_icon"), user.icon)
        assertEquals("Nova Reader", SpUtils.instance.getString("sp_user_name"))
        assertTrue(toasted("Saved"))
    }

    @Test
    fun facebookIsBoundThroughItsLoginAndShownWhenTheScreenReopens() {
        deviceUser()
        val edit = launch<EditUserInfoActivity>()
        val fb = edit.findViewById<TextView>(R.id.mBindFbTv)
        // Either starting label is accepted here: "Bind", or the test account's name.
        assertTrue(idleUntil { fb.text.toString() == "Bind" || fb.text.startsWith("Test User") })
        fb.performClick()
        assertTrue(idleUntil { fb.text.startsWith("Test User") })
        // A second screen shows the binding without any click, so it comes from data read when
        // that screen opened.
        val again = launch<EditUserInfoActivity>().findViewById<TextView>(R.id.mBindFbTv)
        assertTrue(idleUntil { again.text.startsWith("Test User") })
    }

    @Test
    fun anEmailIsBoundWithTheCodeTheServerMailedAndRefusedWithAnother() {
        val user = deviceUser()
        // Both entries are cleared so the wait for session_id only succeeds on this test's send.
        SpUtils.getInstance().clearAttr("sp_user_email", "session_id")
        val bind = launch<BindEmailActivity>()
        val email = bind.findViewById<EditText>(R.id.mEmailEt)
        email.setText("not-an-address")
        bind.findViewById<View>(R.id.mGetVerifyCodeTv).performClick()
        // The invalid address ends at a toast, before any request.
        assertTrue(toasted("Please enter a valid e-mail address"))
        email.setText("reader@example.com")
        assertTrue(dialogClosesOnServerError("app/email/send") { bind.findViewById<View>(R.id.mGetVerifyCodeTv).performClick() })
        bind.findViewById<View>(R.id.mGetVerifyCodeTv).performClick()
        assertTrue(idleUntil { SpUtils.instance.getString("session_id") != null })
        // The code the backend generated for this address is read straight from the server.
        val code = UserEndpoints.mailedCode(TestBackend.server!!, "reader@example.com")!!
        bind.findViewById<EditText>(R.id.mVerifyCodeEt).setText(code.toString())
        assertTrue(dialogClosesOnServerError("app/email/auth") { bind.findViewById<View>(R.id.mBindEmailBtn).performClick() })
        // A different value in the same range: 123456 gives 123457, and 999999 wraps round to 0.
        bind.findViewById<EditText>(R.id.mVerifyCodeEt).setText(((code + 1) % 1000000).toString())
        bind.findViewById<View>(R.id.mBindEmailBtn).performClick()
        assertTrue(idleUntil { toasted("Wrong or expired code") })
        bind.findViewById<EditText>(R.id.mVerifyCodeEt).setText(code.toString())
        bind.findViewById<View>(R.id.mBindEmailBtn).performClick()
        assertTrue(idleUntil { bind.findViewById<View>(R.id.mHadBindLl).visibility == View.VISIBLE })
        assertEquals("reader@example.com", bind.findViewById<TextView>(R.id.mHadBindEmailTv).text.toString())
        assertEquals("reader@example.com", user.email)
        // Every controller this test opened is taken through pause, stop and destroy.
        opened.forEach { it.pause().stop().destroy() }
    }
}
