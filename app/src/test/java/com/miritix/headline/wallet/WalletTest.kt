package com.miritix.headline.wallet

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.TestBackend
import com.miritix.headline.ad.idleUntil
import com.miritix.headline.config.session.SessionWriter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.server.BackendServer
import com.miritix.headline.server.WalletEndpoints
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.SpUtils
import com.miritix.headline.wallet.activity.ExchangeHistoryActivity
import com.miritix.headline.wallet.activity.RedeemActivity
import com.miritix.headline.wallet.adapter.RedeemCardRvAdapter
import com.miritix.headline.wallet.response.GiftCardsInfo
import com.miritix.headline.wallet.activity.RedeemDetailDefaultActivity
import com.miritix.headline.wallet.activity.RedeemDetailWeChatActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            TestBackend.baseUrl
        }
    }

    private val context = RuntimeEnvironment.getApplication()
    private val server: BackendServer get() = TestBackend.server!!

    /** Signs the device's user in as the app does and gives it this balance on the backend. */
    private fun signIn(gold: Int): BackendServer.User {
        val info = ApiRetrofit.INSTANCE.API.getDeviceCertification(
            RequestParam.requestParamLoginStatus(context), RequestParamsUtil.getRequestParams(context))
            .blockingFirst().body()!!.data!!.userInfo
        SessionWriter.saveUserInfo(info)
        return server.userByToken(info.token)!!.also { it.gold = gold }
    }

    private fun <T : Activity> launch(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /** Opens the gift-card grid, waits for the cards and taps one; gives the grid and the screen it starts. */
    private fun openCard(position: Int): Pair<RedeemActivity, Intent> {
        val grid = Robolectric.buildActivity(RedeemActivity::class.java).setup().get()
        val rv = grid.findViewById<RecyclerView>(R.id.mRedeemItemRv)
        assertTrue(idleUntil { rv.adapter!!.itemCount == 4 && rv.findViewHolderForAdapterPosition(position) != null })
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return grid to shadowOf(grid).nextStartedActivity
    }

    /** Picks the amount row, types the account and commits. */
    private fun commit(screen: Activity, row: Int, account: String) {
        val amounts = screen.findViewById<RecyclerView>(R.id.mCurrencyRv)
        idleUntil { amounts.findViewHolderForAdapterPosition(row) != null }
        amounts.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        screen.findViewById<EditText>(R.id.mInputAccountEt).setText(account)
        screen.findViewById<View>(R.id.mCommitBtn).performClick()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun theGridShowsTheSeedCardsAndOpensEachScreen() {
        signIn(gold = 12345)
        val (grid, wechat) = openCard(0)
        assertEquals("12345", text(grid, R.id.mBalanceTv))
        assertEquals(3, (grid.findViewById<RecyclerView>(R.id.mRedeemItemRv).layoutManager as GridLayoutManager).spanCount)
        assertEquals(RedeemDetailWeChatActivity::class.java.name, wechat.component!!.className)
        val rv = grid.findViewById<RecyclerView>(R.id.mRedeemItemRv)
        // four covers, each its own
        assertEquals(4, (rv.adapter as RedeemCardRvAdapter).data.map { (it as GiftCardsInfo).image }.filterNot { it.isNullOrEmpty() }.toSet().size)
        rv.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(RedeemDetailDefaultActivity::class.java.name, shadowOf(grid).nextStartedActivity.component!!.className)
        grid.findViewById<View>(R.id.mExchangeRecordBtn).performClick()
        assertEquals(ExchangeHistoryActivity::class.java.name, shadowOf(grid).nextStartedActivity.component!!.className)
    }

    @Test
    fun aDefaultExchangeInAnotherCurrencySpendsGoldAndShowsInTheHistory() {
        val user = signIn(gold = 20000)
        val before = WalletEndpoints.exchangesOf(server, user.uid).size
        val detail = launch<RedeemDetailDefaultActivity>(openCard(1).second)
        assertEquals("Amazon Gift Card", text(detail, R.id.mToolbarTitleTv))
        assertEquals("20000", text(detail, R.id.mBalanceTv))
        // The currency popup lists the English names here; EUR swaps the amounts.
        detail.findViewById<View>(R.id.mChooseCurrencyTv).performClick()
        val list = (shadowOf(context).latestPopupWindow.contentView as FrameLayout).getChildAt(0) as ListView
        assertEquals("EUR", list.adapter.getItem(1))
        list.performItemClick(null, 1, 1)
        commit(detail, 0, "reader@example.com")
        assertTrue(idleUntil { WalletEndpoints.exchangesOf(server, user.uid).size == before + 1 })
        idleUntil { ShadowToast.showedCustomToast("Exchange submitted", R.id.mTopContentTv) }
        assertTrue(ShadowToast.showedCustomToast("Exchange submitted", R.id.mTopContentTv))
        assertEquals(12000, user.gold)
        val record = WalletEndpoints.exchangesOf(server, user.uid)[0]
        assertEquals("amz-eur-1", record.get("itemId").asString)
        assertEquals("reader@example.com", record.get("accountId").asString)

        val history = Robolectric.buildActivity(ExchangeHistoryActivity::class.java).setup().get()
        val rows = history.findViewById<RecyclerView>(R.id.mRecyclerView)
        assertTrue(idleUntil { rows.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.mExchangeRecordTitle) != null })
        val first = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Amazon Gift Card", first.findViewById<TextView>(R.id.mExchangeRecordTitle).text.toString())
        assertEquals("1 EUR", first.findViewById<TextView>(R.id.mExchangeRecordAmountTv).text.toString())
        assertEquals("Pending", first.findViewById<TextView>(R.id.mExchangeRecordStatus).text.toString())
    }

    @Test
    fun anExchangeNeedsAnAmountAndEnoughGold() {
        val user = signIn(gold = 100)
        val before = WalletEndpoints.exchangesOf(server, user.uid).size
        val detail = launch<RedeemDetailDefaultActivity>(openCard(3).second)
        detail.findViewById<View>(R.id.mCommitBtn).performClick()
        assertTrue(ShadowToast.showedCustomToast("Please choose an amount", R.id.mNormalTv))
        commit(detail, 0, "reader@example.com")
        assertTrue(idleUntil { ShadowToast.showedCustomToast("Not enough coins", R.id.mNormalTv) })
        assertEquals(100, user.gold)
        assertEquals(before, WalletEndpoints.exchangesOf(server, user.uid).size)
    }

    @Test
    fun aWeChatExchangeCarriesTheUploadedQrCode() {
        val user = signIn(gold = 20000)
        val before = WalletEndpoints.exchangesOf(server, user.uid).size
        val wechat = launch<RedeemDetailWeChatActivity>(openCard(0).second)
        commit(wechat, 0, "wechat-reader")
        assertTrue(ShadowToast.showedCustomToast("Please upload your WeChat QR code", R.id.mNormalTv))

        val qr = File(context.cacheDir, "qr.png")
        qr.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        wechat.findViewById<View>(R.id.mAddQRCodeIv).performClick()
        val pick = shadowOf(wechat).nextStartedActivityForResult
        shadowOf(wechat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(qr)))
        assertTrue(idleUntil { SpUtils.instance.getString("sp_user_qrcode") != null })
        val uploaded = SpUtils.instance.getString("sp_user_qrcode")!!
        assertTrue(uploaded.startsWith(TestBackend.baseUrl + "/uploads/"))

        wechat.findViewById<View>(R.id.mCommitBtn).performClick()
        assertTrue(idleUntil { WalletEndpoints.exchangesOf(server, user.uid).size == before + 1 })
        val record = WalletEndpoints.exchangesOf(server, user.uid)[0]
        assertEquals(uploaded, record.get("qrCode").asString)
        assertEquals("wechat-reader", record.get("accountId").asString)
        assertEquals(10000, user.gold)
    }

    @Test
    fun theHistoryLoadsMoreRefreshesAndEndsWithAFooter() {
        val user = signIn(gold = 1_000_000)
        while (WalletEndpoints.exchangesOf(server, user.uid).size < 12) {
            ApiRetrofit.INSTANCE.API.requestExchangeReward(RequestParam.requestExchangeRewardParam("gp-usd-5", null, "a@example.com", null),
                RequestParamsUtil.getRequestParams(context)).blockingFirst()
        }
        val total = WalletEndpoints.exchangesOf(server, user.uid).size
        val history = Robolectric.buildActivity(ExchangeHistoryActivity::class.java).setup().get()
        val rows = history.findViewById<RecyclerView>(R.id.mRecyclerView)
        val layout = history.findViewById<SmartRefreshLayout>(R.id.mBaseRefreshLayout)
        val settle = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) }
        assertTrue(idleUntil { rows.adapter!!.itemCount == 10 })
        settle()
        // Scrolling to the end loads the next page, which is appended.
        rows.scrollBy(0, 100000)
        assertTrue(idleUntil { rows.adapter!!.itemCount == total })
        settle()
        // At the last page, the next load-more adds the footer row.
        rows.scrollBy(0, 100000)
        assertTrue(idleUntil { rows.adapter!!.itemCount == total + 1 })
        assertEquals(2, rows.adapter!!.getItemViewType(total))
        settle()
        // Pulling down at the top reloads the first page in place of the list.
        rows.scrollToPosition(0)
        settle()
        pull(layout, 400f)
        assertTrue(idleUntil { rows.adapter!!.itemCount == 10 })
    }

    private fun pull(view: View, dy: Float) {
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 10f + dy / 2, MotionEvent.ACTION_MOVE to 10f + dy, MotionEvent.ACTION_UP to 10f + dy)) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50f, y, 0))
        }
    }
}
