/*
 * Drives the app under Robolectric from its launcher entry to the main screen and records every
 * bottom tab. The test resolves the launcher activity from the manifest and launches it. It then
 * keeps launching whatever activity the current one started, filling in the channel selector on
 * the way, until a MainActivity comes up. Next it closes the dialogs that are showing, clicks each
 * tab in turn, lets the main looper and real time run, and writes the drawn window and its visible
 * texts to files. The held list keeps a reference to every launched activity for the whole run.
 */
package com.miritix.headline.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.miritix.headline.R
import com.miritix.headline.TestBackend
import com.miritix.headline.ad.idleUntil
import com.miritix.headline.main.activity.MainActivity
import com.miritix.headline.splash.activity.ChannelSelectorActivity
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The README's start command (not a test of the suite): starts the backend replacement with a fresh
 * key, launches the manifest's launcher as Android would, goes through the splash (and the channel
 * selector on this first install) to the main screen, and leaves a PNG and the texts of each tab
 * under app/target/start/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * Only reads the property, for its side effect of bringing the backend up before the first
     * request; the value is dropped.
     */
    companion object { @BeforeClass @JvmStatic fun startBackend() { TestBackend.baseUrl } }

    private val held = ArrayList<Activity>()

    /**
     * Advances the paused main looper by 100 ms of virtual time, then sleeps 50 ms of real time,
     * and repeats until the wall-clock budget is spent. The real sleeps give background threads,
     * such as network responses, time to post back. For example, settle(2000) runs at most about
     * 40 rounds and moves the virtual clock forward by up to about 4 s.
     */
    private fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
    }

    /**
     * Depth-first in child order, so the texts follow the layout's order. A view that is not shown
     * prunes its whole subtree, and a Button or EditText counts as a TextView here.
     */
    private fun shownTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is android.widget.TextView -> listOf(view.text.toString())
        view is android.view.ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The intent must name an explicit component or the !! throws. setup takes the activity
     * through create, start, resume and visible before it is returned.
     */
    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get().also { held.add(it); println("started ${it.javaClass.simpleName}") }

    @Test
    fun start() {
        println("backend ${TestBackend.baseUrl}")
        val app = RuntimeEnvironment.getApplication()
        // Granted before launch so the app's checks for phone state and coarse location find them
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // Resolves the launcher the way the home screen would; a manifest with no launcher
        // activity fails here on the !!.
        launcher.component = app.packageManager.resolveActivity(launcher, 0)!!.activityInfo.let {
            android.content.ComponentName(it.packageName, it.name)
        }
        var activity = launch(launcher)
        // Each pass waits for the current screen to start another one and then launches that one.
        // Only MainActivity ends the loop, so a screen that starts nothing fails the check and
        // names itself.
        while (activity !is MainActivity) {
            if (activity is ChannelSelectorActivity) {
                // As a user would: one video channel, the terms agreed to, finish.
                val videos = activity.findViewById<android.support.v7.widget.RecyclerView>(R.id.mVideoChannelRv)
                // The channel rows arrive from the backend asynchronously, so the test waits for
                // at least one row before clicking the first.
                check(idleUntil { videos.childCount > 0 }) { "no channels" }
                videos.getChildAt(0).performClick()
                activity.findViewById<View>(R.id.mAgreeTv).performClick()
                activity.findViewById<View>(R.id.mFinishBtn).performClick()
            }
            // peek leaves the intent in the queue; the nextStartedActivity call that follows
            // consumes it, so each started intent is launched exactly once.
            check(idleUntil { shadowOf(app).peekNextStartedActivity() != null }) { "stuck on ${activity.javaClass.simpleName}" }
            activity = launch(shadowOf(app).nextStartedActivity)
        }
        // The activity dialogs come first; close them one after another.
        settle(2000)
        // The latest dialog is looked up again on every round, so closing one exposes the one
        // under it. A dialog without the close icon is dismissed directly.
        while (ShadowDialog.getLatestDialog()?.isShowing == true) {
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.mCloseDialogIv)?.performClick() ?: ShadowDialog.getLatestDialog().dismiss()
            settle(500)
        }
        // A relative path, so it resolves against the test process's working directory.
        val out = File("target/start").apply { mkdirs() }
        for ((name, id) in listOf("news" to R.id.mainNews, "video" to R.id.mainVideo, "community" to R.id.mainCommunity, "user" to R.id.mainUser)) {
            activity.findViewById<View>(id).performClick()
            settle(3000)
            val root = activity.window.decorView
            // The decor view was already laid out by setup, so it has a real size; with NATIVE
            // graphics the draw fills in actual pixels.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // Blank texts are dropped, and every line, including the last, ends with a newline.
            File(out, "$name.txt").writeText(shownTexts(root).filter { it.isNotBlank() }.joinToString("\n", postfix = "\n"))
            println("$name: ${File(out, "$name.png").absolutePath}")
        }
    }
}
