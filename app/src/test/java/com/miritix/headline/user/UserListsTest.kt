/*
 * Robolectric tests of the user's reading history, collection and message screens, with their tab
 * pagers and list adapters. Backend state is built first through direct API calls: reading
 * articles, fetching video recommendations and collecting items. Then the screens are launched.
 * page() moves a pager to an index and returns the RecyclerView of the fragment the user now sees.
 * rowTitles only reads rows that have a laid-out view holder, so its counts depend on the list
 * having been laid out. The collection test removes its two collects at the end, and the message
 * test stores its own message locally through MessageStore.
 */
package com.miritix.headline.user

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.TestBackend
import com.miritix.headline.ad.idleUntil
import com.miritix.headline.config.session.SessionWriter
import com.miritix.headline.db.MessageStore
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.news.activity.NewsDetailActivity
import com.miritix.headline.news.response.NewsBean
import com.miritix.headline.user.adapter.NewsHistoryRvAdapter
import com.miritix.headline.user.adapter.NewsSavedRvAdapter
import com.miritix.headline.user.activity.CollectionActivity
import com.miritix.headline.user.activity.MessageActivity
import com.miritix.headline.user.activity.ReadingHistoryActivity
import com.miritix.headline.user.activity.WebViewActivity
import com.miritix.headline.user.fragment.MessageFragment
import com.miritix.headline.user.response.MessageInfo
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.SpUtils
import com.miritix.headline.video.activity.VideoDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserListsTest {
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
    private val opened = ArrayList<Any>()
    /**
     * A getter, so each use reads ApiRetrofit.INSTANCE.API again.
     */
    private val api get() = ApiRetrofit.INSTANCE.API
    private fun headers() = RequestParamsUtil.getRequestParams(context)

    private fun signIn() {
        val info = api.getDeviceCertification(RequestParam.requestParamLoginStatus(context), headers())
            .blockingFirst().body()!!.data!!.userInfo
        // The user is saved through SessionWriter, which makes these calls and the screens use
        // that session.
        SessionWriter.saveUserInfo(info)
    }

    private inline fun <reified T : AppCompatActivity> launch(): T =
        Robolectric.buildActivity(T::class.java).setup().get().also { opened.add(it) }

    /** The list of the tab page at index, shown as a user picks that tab. */
    private fun page(activity: AppCompatActivity, pager: Int, index: Int): RecyclerView {
        activity.findViewById<ViewPager>(pager).currentItem = index
        idleUntil()
        // first throws when no fragment is both hinted visible and visible, which fails the test.
        val fragment = activity.supportFragmentManager.fragments.first { (it as Fragment).userVisibleHint && it.isVisible }
        return fragment.view!!.findViewById(R.id.mRecyclerView)
    }

    /**
     * Positions without a holder, or without the given TextView, are dropped. The end-of-list row
     * is one of these, so three items give two titles.
     */
    private fun rowTitles(rv: RecyclerView, id: Int) = (0 until rv.adapter!!.itemCount).mapNotNull {
        rv.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(id)?.text?.toString() }

    @Test
    fun collectionAndHistoryListWhatWasCollectedAndReadAndOpenTheItem() {
        signIn()
        // n002 is read before n001, so the newest-first history lists n001 then n002.
        api.requestNewsInfo(RequestParam.requestNewsDetailParam("n002"), headers()).blockingFirst()
        api.requestNewsInfo(RequestParam.requestNewsDetailParam("n001"), headers()).blockingFirst()
        api.getRecommendVideoList(RequestParam.requestRecommendVideoParam("v001", 2), headers()).blockingFirst()
        // The first argument 1 collects and 2 undoes, as the calls at the end show. The last
        // argument is 1 for the news id and 2 for the video id.
        api.collect(RequestParam.requestCollectedParam(1, "n003", 1), headers()).blockingFirst()
        api.collect(RequestParam.requestCollectedParam(1, "v002", 2), headers()).blockingFirst()

        val history = launch<ReadingHistoryActivity>()
        val read = page(history, R.id.mReadingRecordVp, 0)
        // Newest first, then the end-of-list row.
        assertTrue(idleUntil { read.adapter!!.itemCount == 3 && rowTitles(read, R.id.mNewsTitle).size == 2 })
        // The expected titles come from the backend seed, not from literals.
        assertEquals(listOf("n001", "n002").map { title(it) }, rowTitles(read, R.id.mNewsTitle))
        read.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The first row is n001, and tapping it starts the article screen.
        assertEquals(NewsDetailActivity::class.java.name, shadowOf(history).nextStartedActivity.component!!.className)
        val watched = page(history, R.id.mReadingRecordVp, 1)
        assertTrue(idleUntil { rowTitles(watched, R.id.title).size == 1 })

        val collection = launch<CollectionActivity>()
        val saved = page(collection, R.id.mSavedVp, 0)
        assertTrue(idleUntil { rowTitles(saved, R.id.mNewsTitle) == listOf(title("n003")) })
        val savedVideos = page(collection, R.id.mSavedVp, 1)
        assertTrue(idleUntil { rowTitles(savedVideos, R.id.title).size == 1 })
        savedVideos.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(VideoDetailActivity::class.java.name, shadowOf(collection).nextStartedActivity.component!!.className)
        // Leave the shared user's collection as it was.
        api.collect(RequestParam.requestCollectedParam(2, "n003", 1), headers()).blockingFirst()
        api.collect(RequestParam.requestCollectedParam(2, "v002", 2), headers()).blockingFirst()
    }

    /**
     * Looks up an article's title by id in the server's seed JSON; first throws if the id is
     * missing.
     */
    private fun title(newsId: String) = TestBackend.server!!.seed().getAsJsonObject("news").getAsJsonArray("articles")
        .map { it.asJsonObject }.first { it.get("newsId").asString == newsId }.get("title").asString

    @Test
    fun aRecycledMultiImageRowClearsItsThirdCoverForTwoImages() {
        fun news(n: Int) = NewsBean.NewsBeanEntity(images = (1..n).map { NewsBean.NewsImages("https://www.example.com/news/c$it.jpg", false) })
        // The same rebinding check runs for both the history adapter and the saved adapter.
        for (adapter in listOf(NewsHistoryRvAdapter(mutableListOf(news(3), news(2))), NewsSavedRvAdapter(mutableListOf(news(3), news(2))))) {
            // A bare FrameLayout is enough as the parent for creating the row.
            val holder = adapter.createViewHolder(FrameLayout(context), adapter.getItemViewType(0))
            adapter.bindViewHolder(holder, 0)
            val third = holder.getView<ImageView>(R.id.mMultiNewsCover3)
            // After binding three images, the third cover holds a non-null tag from its image
            // load.
            assertTrue(third.tag != null)
            // Bound again to a two-image item, the third cover no longer carries the first item's image load.
            adapter.bindViewHolder(holder, 1)
            assertEquals(null, third.tag)
        }
    }

    @Test
    fun aMessageTappedOpensItsPageAndIsMarkedRead() {
        SpUtils.getInstance().clearAttr("sp_message_read_m900")
        // The read mark is cleared and committed so the message starts unread, whatever an earlier
        // run left.
        SpUtils.getInstance().commit()
        // The message is stored locally through MessageStore, not on the backend.
        MessageStore.saveMessage(MessageInfo("m900", title = "Your gift card is on its way", url = "https://web.example/m900", time = "2024-06-01 10:00"))
        val messages = launch<MessageActivity>()
        val list = page(messages, R.id.mMessageVp, 0)
        assertTrue(idleUntil { rowTitles(list, R.id.mNoticeTitle).contains("Your gift card is on its way") })
        // The row is found by its title, since other messages can appear in the same list.
        val row = (0 until list.adapter!!.itemCount).first {
            list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.mNoticeTitle)?.text == "Your gift card is on its way" }
        val item = list.findViewHolderForAdapterPosition(row)!!.itemView
        // The red point marks the message as unread before the tap.
        assertEquals(View.VISIBLE, item.findViewById<View>(R.id.mRedPointIv).visibility)
        item.performClick()
        val web = shadowOf(messages).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("https://web.example/m900", web.getStringExtra("url"))
        assertEquals(true, SpUtils.getInstance().isRead("m900"))
        // The red point hides on the same item view, without the list being rebuilt.
        assertEquals(View.GONE, item.findViewById<View>(R.id.mRedPointIv).visibility)
        // After the tap, a MessageFragment is still attached to the activity.
        assertTrue(messages.supportFragmentManager.fragments.any { it is MessageFragment })
    }
}
