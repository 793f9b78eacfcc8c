/*
 * Drives the invite screens and dialogs against the shared test backend: entering a friend's code,
 * the invite summary, the paged apprentice list, the reward box (open, consume, double, countdown,
 * drag and snap), and the share sheet with its QR dialog. signIn(device) switches the current user
 * and returns an object whose uid and gold the tests read and set, and enterCode makes apprentices
 * through the API without any UI. Some tests edit the backend's live seed JSON, such as the box
 * interval, and put it back in finally because later tests read the same seed. Each UI step is
 * followed by idleUntil so that replies are handled on the main looper before the assertions.
 */
package com.miritix.headline.invite

import android.Manifest
import android.support.v4.app.FragmentActivity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.TestBackend
import com.miritix.headline.mission.signIn
import com.miritix.headline.ad.idleUntil
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.invite.activity.ApprenticeActivity
import com.miritix.headline.invite.activity.InviteActivity
import com.miritix.headline.invite.fragment.ApprenticeFragment
import com.miritix.headline.invite.fragment.InviteFragment
import android.support.v7.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.miritix.headline.server.BackendServer
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.view.MotionEvent
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.widget.ImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.miritix.headline.invite.dialog.InviteQrcodeDialog
import com.miritix.headline.invite.dialog.ShareBottomDialog
import android.view.View
import com.miritix.headline.ad.reward.singleton.SingletonGLRewardADHelper
import com.miritix.headline.config.state.ResultState
import com.miritix.headline.invite.dialog.OpenBoxDialog
import com.miritix.headline.news.activity.NewsDetailActivity
import com.miritix.headline.video.activity.VideoDetailActivity
import com.miritix.headline.widget.RewardDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import android.content.pm.PackageManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hjq.permissions.Permission
import com.hjq.permissions.PermissionFragment
import com.miritix.headline.invite.presenter.ApprenticeListPresenter
import com.miritix.headline.invite.presenter.InvitePresenter
import com.miritix.headline.invite.response.RewardBoxInfo
import okhttp3.ResponseBody
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class InviteTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            TestBackend.baseUrl
        }
    }

    private val context = RuntimeEnvironment.getApplication()
    /**
     * The non-null assertion holds only once the class setup has initialised TestBackend.
     */
    private val server: BackendServer get() = TestBackend.server!!

    /**
     * Adds the fragment to a bare FragmentActivity's content view. commitNow makes its view exist
     * at once, and the idle lets its first requests finish before the fragment is returned.
     */
    private fun <F : android.support.v4.app.Fragment> host(fragment: F): F {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idleUntil()
        return fragment
    }

    @Test
    fun friendCodePaysOnceAndLocksUnknownCodeRefused() {
        val friend = signIn("invite-friend-1")
        val me = signIn("invite-me-1")
        val screen = host(InviteFragment()).view!!
        val input = screen.findViewById<EditText>(R.id.mCodeInput)
        val commit = screen.findViewById<TextView>(R.id.mCommitTv)

        // empty code: nothing is sent
        commit.performClick()
        // Idling here gives any request that an empty code might send time to land; gold staying 0
        // shows that none paid out.
        idleUntil()
        assertEquals(0, me.gold)

        // unknown code: refused, still open
        input.performClick()
        input.setText("HL999999")
        commit.performClick()
        idleUntil { false } // the refusal has no view change to wait for: give the reply its time
        assertEquals(0, me.gold)
        assertTrue(input.isEnabled)

        // the friend's code pays once and locks the box
        input.setText("HL${friend.uid}")
        commit.performClick()
        // The input turning disabled is the visible sign that the acceptance reply arrived. The
        // user entering the code gets 500 gold and the code's owner gets 100.
        assertTrue(idleUntil { !input.isEnabled })
        assertEquals(500, me.gold)
        assertEquals(100, friend.gold)
        assertFalse(commit.isEnabled)
        // The accepted code is also recorded locally under this preference key.
        assertTrue(SpUtils.getInstance().getBoolean("has_user_been_invited_key", false)!!)

        // a second try is refused by the backend
        val again = ApiRetrofit.INSTANCE.API.requestInviteFriend(
            RequestParam.requestInviteFriendsParam("HL${friend.uid}"), RequestParamsUtil.getRequestParams(context))
            .blockingFirst().body()!!
        assertEquals(0, again.code)
        assertEquals(500, me.gold)
    }

    /** Enters the code for this device's user through the backend (used to make apprentices). */
    private fun enterCode(device: String, code: String, gold: Int) {
        // Gold is set before the code is entered. Because this switches the signed-in user,
        // callers sign back in as the code's owner afterwards.
        signIn(device).gold = gold
        ApiRetrofit.INSTANCE.API.requestInviteFriend(
            RequestParam.requestInviteFriendsParam(code), RequestParamsUtil.getRequestParams(context)).blockingFirst()
    }

    @Test
    fun inviteScreenShowsOwnCodeAndNotices() {
        val me = signIn("invite-info-1")
        // One apprentice gives the owner an invite count of 1 and a commission of 100, the amount
        // each accepted code pays its owner.
        enterCode("invite-info-a", "HL${me.uid}", 0)
        signIn("invite-info-1")
        val screen = Robolectric.buildActivity(InviteActivity::class.java).setup().get()
        val code = screen.findViewById<TextView>(R.id.mInvitationCode)
        assertTrue(idleUntil { code.text.toString() == "HL${me.uid}" })
        assertEquals("1", screen.findViewById<TextView>(R.id.mInviteSuccessTv).text.toString())
        assertEquals("100", screen.findViewById<TextView>(R.id.mCommissionCoinTv).text.toString())
        assertEquals(context.getString(R.string.invite_open_reward_box),
            screen.findViewById<TextView>(R.id.reward_box_footer).text.toString())
        // The notice banner is expected to hold two child views once the reply has been handled.
        assertEquals(2, screen.findViewById<android.view.ViewGroup>(R.id.mTextBannerView).childCount)
    }

    @Test
    fun apprenticeListPages() {
        val master = signIn("invite-rank-1")
        // each apprentice also gets the 500 gold reward for the code
        listOf(1500, 1200, 1100).forEachIndexed { i, gold -> enterCode("invite-rank-a$i", "HL${master.uid}", gold) }
        enterCode("invite-rank-b", "HL${master.uid}", 10)
        signIn("invite-rank-1")
        val screen = Robolectric.buildActivity(ApprenticeActivity::class.java).setup().get()
        val fragment = screen.supportFragmentManager.fragments.first { it is ApprenticeFragment } as ApprenticeFragment
        val rv = fragment.view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        assertTrue(idleUntil { rv.adapter!!.itemCount == 2 })
        // This advances the main looper's clock by two seconds before the next page is requested.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        // The fragment's load-more listener is called directly instead of simulating a swipe.
        fragment.RefreshListener().onLoadMore(fragment.view!!.findViewById<SmartRefreshLayout>(R.id.mBaseRefreshLayout))
        assertTrue(idleUntil { rv.adapter!!.itemCount == 3 })
        // RecyclerView creates view holders only after measure and layout, and
        // findViewHolderForAdapterPosition returns null until then.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        assertEquals("1600", rv.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<TextView>(R.id.mRankCoin).text.toString())
        // a load-more page past the end comes back empty: the rows stay, with no empty view over them
        val layout = fragment.view!!.findViewById<SmartRefreshLayout>(R.id.mBaseRefreshLayout)
        (fragment.presenter as ApprenticeListPresenter).loadApprentices(1, 1, 3)
        // The && short-circuits, so the wait runs only if loading actually started.
        assertTrue(layout.isLoading && idleUntil { !layout.isLoading })
        assertEquals(View.GONE, (rv.adapter as BaseQuickAdapter<*, *>).emptyView.visibility)
        assertEquals(3, rv.adapter!!.itemCount)
    }

    /** Screens and dialogs kept as Android keeps shown ones (presenters hold their views weakly). */
    private val opened = ArrayList<Any>()
    private val headers get() = RequestParamsUtil.getRequestParams(context)
    /**
     * This getter returns the live JSON object inside the seed, so an edit changes the backend's
     * replies to later requests.
     */
    private val boxSeed get() = server.seed().getAsJsonObject("invite").getAsJsonObject("box")

    /** The invite screen once its box shows openable, with the rewarded ads loaded. */
    private fun boxScreen(): ActivityController<InviteActivity> {
        // The activity is kept in opened, the rewarded ad is loaded for it, and the method returns
        // only once the footer shows the openable text.
        val controller = Robolectric.buildActivity(InviteActivity::class.java).setup()
        opened.add(controller.get())
        SingletonGLRewardADHelper.getInstance().adLoad(controller.get())
        val footer = controller.get().findViewById<TextView>(R.id.reward_box_footer)
        assertTrue(idleUntil { footer.text.toString() == context.getString(R.string.invite_open_reward_box) })
        return controller
    }

    /** A finger on the box: down, a move by dx (none for a tap), up. */
    private fun touchBox(screen: InviteActivity, dx: Float = 0f) {
        val box = screen.findViewById<View>(R.id.reward_box)
        // The events use time 0, point (20, 20) in the box's coordinates, and no meta state.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
        // A move is sent only for a non-zero dx, so the default call is a plain tap.
        if (dx != 0f) box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20f + dx, 20f, 0))
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20f + dx, 20f, 0))
    }

    /** Taps the box and returns the open-box dialog the reply shows. */
    private fun openBox(screen: InviteActivity): OpenBoxDialog {
        touchBox(screen)
        // The safe cast makes any other or missing dialog count as not there yet.
        assertTrue(idleUntil { (ShadowDialog.getLatestDialog() as? OpenBoxDialog)?.isShowing == true })
        return (ShadowDialog.getLatestDialog() as OpenBoxDialog).also { opened.add(it) }
    }

    /** Waits for the extra-reward dialog a spent box shows and taps its action. */
    private fun receiveExtra() {
        assertTrue(idleUntil { (ShadowDialog.getLatestDialog() as? RewardDialog)?.isShowing == true })
        // After the wait above, the latest dialog is the shown RewardDialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mReceiveRewardTv).performClick()
    }

    /**
     * EventBus subscriber that records each news-tab event. It must be registered before use and
     * unregistered afterwards.
     */
    class TabEvents {
        val got = ArrayList<Any>()
        @Subscribe fun on(e: ResultState.ShowNewsTabEvent) { got.add(e) }
    }

    @Test
    fun rewardBoxOpensIsConsumedAndDoubled() {
        val me = signIn("invite-box-1")
        // The seed object is edited in place and restored to 3600 in finally.
        boxSeed.addProperty("interval", 0) // each open leaves the box openable again
        val tabs = TabEvents().also { EventBus.getDefault().register(it) }
        try {
            // confirm: a rewarded ad, the box spent, then its extra (first box: the news tab)
            var screen = boxScreen().get()
            // a box text without its highlight shows plain; a refused status (no body) is reported
            val plain = OpenBoxDialog(screen, RewardBoxInfo("box-0", "Reward box", "You found gold", "80 gold", "", 2, true, "Receive"))
            plain.show()
            // The content must be the full text, unchanged.
            assertEquals("You found gold", plain.findViewById<TextView>(R.id.dialog_content).text.toString())
            plain.dismiss()
            val presenter = screen.presenter as InvitePresenter
            val toasts = ShadowToast.shownToastCount()
            // Each consumer gets a 500 error with an empty body, and each must show exactly one
            // toast, so the count rises by 2.
            InvitePresenter.DoubleRewardResponseConsumer(presenter).accept(Response.error(500, ResponseBody.create(null, "")))
            InvitePresenter.ConsumeResponseConsumer(presenter).accept(Response.error(500, ResponseBody.create(null, "")))
            assertEquals(toasts + 2, ShadowToast.shownToastCount())
            openBox(screen).findViewById<View>(R.id.dialog_confirm_tv).performClick()
            receiveExtra()
            // The box pays 80 gold, and the extra reward posts one news-tab event and finishes the
            // invite screen.
            assertEquals(80, me.gold)
            assertEquals(1, tabs.got.size)
            assertTrue(screen.isFinishing)

            // double: the ad completes, then the box's gold twice over
            val controller = boxScreen()
            screen = controller.get()
            val dialog = openBox(screen)
            dialog.findViewById<View>(R.id.dialog_double_reward).performClick()
            // Doubling pays 80 twice more: 80 + 2 × 80 = 240.
            assertTrue(idleUntil { me.gold == 240 && !dialog.isShowing })

            // the next box waits its interval: a tap shows the time left
            boxSeed.addProperty("interval", 3600)
            // With the interval now 3600, opening this box starts the countdown shown in the
            // footer.
            openBox(screen).dismiss()
            val footer = screen.findViewById<TextView>(R.id.reward_box_footer)
            // The footer must turn into a running clock of digits and colons that is not yet zero.
            assertTrue(idleUntil { footer.text.matches(Regex("[\\d:]+")) && footer.text.toString() != "00:00:00" })
            touchBox(screen)
            // A tap during the countdown shows a toast with the time left in hh:mm form.
            assertTrue(ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.mNormalTv).text.contains(Regex("\\d\\d:\\d\\d")))
            controller.pause().stop() // ends the countdown timer
        } finally {
            // Restores the interval that the other tests rely on.
            boxSeed.addProperty("interval", 3600)
            EventBus.getDefault().unregister(tabs)
        }
    }

    @Test
    fun spentBoxExtraOpensOneArticleOrOneVideo() {
        signIn("invite-box-2")
        boxSeed.addProperty("interval", 0)
        try {
            // the first two boxes (news tab, video tab) are spent through the backend
            repeat(2) {
                // Each pass opens a box and consumes it by its id, which spends the first two
                // boxes without the UI.
                val id = ApiRetrofit.INSTANCE.API.requestOpenBox(RequestParam.requestParamByUid(), headers)
                    .blockingFirst().body()!!.data.info.infoId
                ApiRetrofit.INSTANCE.API.requestConsumeBox(RequestParam.requestDoubleRewardParam(id), headers).blockingFirst()
            }
            val screen = boxScreen().get()
            // The third box's extra must open an article and the fourth must open a video, in that
            // order.
            for (detail in listOf(NewsDetailActivity::class.java, VideoDetailActivity::class.java)) {
                openBox(screen).findViewById<View>(R.id.dialog_confirm_tv).performClick()
                receiveExtra()
                // peek waits without consuming; nextStartedActivity then removes the start, so the
                // next pass sees only its own.
                assertTrue(idleUntil { shadowOf(screen).peekNextStartedActivity() != null })
                assertEquals(detail.name, shadowOf(screen).nextStartedActivity.component!!.className)
            }
            // each spent box gives its one item only
            assertEquals(0, ApiRetrofit.INSTANCE.API.requestSingleVideo(headers).blockingFirst().body()!!.code)
        } finally {
            boxSeed.addProperty("interval", 3600)
        }
    }

    @Test
    fun rewardBoxDragsAndSnapsToTheNearerEdge() {
        signIn("invite-box-3")
        val screen = Robolectric.buildActivity(InviteActivity::class.java).setup().get()
        opened.add(screen)
        idleUntil()
        val holder = screen.findViewById<View>(R.id.reward_box_l)
        val width = screen.resources.displayMetrics.widthPixels
        // dragged left until its centre is just left of the middle: it snaps to the left edge
        val dx = (width / 2 - holder.width / 2 - holder.left - 10).toFloat()
        touchBox(screen, dx)
        assertEquals(0, holder.left)
        // dragged back past the middle: it snaps to the right edge
        touchBox(screen, (width / 2).toFloat())
        assertEquals(width, holder.right)
    }

    @Test
    fun qrCodeSaveWithStorageRefusedIsSkipped() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val qr = InviteQrcodeDialog(activity, "https://share.headline.test/invite?code=HL7").also { it.show() }
        opened.addAll(listOf(activity, qr))
        qr.findViewById<View>(R.id.tv_save_qr).performClick()
        idleUntil()
        // single requires that exactly one permission-request fragment was added by the save
        // click.
        val asking = activity.supportFragmentManager.fragments.single { it is PermissionFragment }
        // The request is answered as denied for both storage permissions.
        asking.onRequestPermissionsResult(0x5850, Permission.Group.STORAGE, IntArray(2) { PackageManager.PERMISSION_DENIED })
        idleUntil()
        // The dialog stays open with nothing saved.
        assertTrue(qr.isShowing)
    }

    @Test
    fun shareSheetSharesTheLinkEachWay() {
        // Storage is granted up front so that the QR save at the end goes through.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val url = "https://share.headline.test/invite?code=HL7"
        val sheet = ShareBottomDialog(activity, url, 1).also { it.show() }
        opened.addAll(listOf(activity, sheet))
        idleUntil()
        val rv = sheet.findViewById<RecyclerView>(R.id.mShareItemRv)
        // Measure and layout are needed here so the rows have view holders to tap.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 200)
        val tap = { i: Int -> rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick() }

        // Facebook: the link goes through the share dialog
        tap(0)
        assertTrue(idleUntil { ShadowToast.showedCustomToast(context.getString(R.string.invite_share_success), R.id.mNormalTv) })
        // Line: the chooser while Line is missing, then Line itself; other apps: the chooser
        tap(1)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(context).nextStartedActivity.action)
        // A package with that name is registered so the second tap finds the app installed and
        // targets it directly.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "jp.naver.line.android" })
        tap(1)
        val line = shadowOf(context).nextStartedActivity
        assertEquals("jp.naver.line.android", line.`package`)
        assertEquals(url, line.getStringExtra(Intent.EXTRA_TEXT))
        tap(3)
        // The chooser wraps the real send intent in EXTRA_INTENT, and that inner intent carries
        // the link.
        val other = shadowOf(context).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(url, other.getStringExtra(Intent.EXTRA_TEXT))

        // QR code: the sheet gives way to the QR dialog, whose code reads back as the link
        tap(2)
        // Tapping the QR entry dismisses the sheet before the QR dialog shows.
        assertFalse(sheet.isShowing)
        val qr = ShadowDialog.getLatestDialog() as InviteQrcodeDialog
        val bitmap = (qr.findViewById<ImageView>(R.id.img_qr).drawable as BitmapDrawable).bitmap
        // The bitmap's ARGB pixels are copied so the code reader can binarise them and decode the
        // QR code.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val read = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        assertEquals(url, read.text)
        // saved as an image in the pictures folder
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // list() returns null when the folder does not exist yet, which counts as 0 files.
        val before = pictures.list()?.size ?: 0
        qr.findViewById<View>(R.id.tv_save_qr).performClick()
        assertTrue(ShadowToast.showedCustomToast(context.getString(R.string.invite_save_success), R.id.mNormalTv))
        assertEquals(before + 1, pictures.list()!!.size)
        // A successful save also closes the QR dialog.
        assertFalse(qr.isShowing)
    }
}
