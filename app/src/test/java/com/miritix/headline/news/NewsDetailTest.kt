/*
 * Robolectric tests of the article screen, run against the local test backend. Every test signs in
 * a device user first, and most then open the article through open(), which sets up
 * NewsDetailActivity from its Navigator intent and waits for the article WebView. Each test then
 * drives taps, scrolls and the main looper's simulated clock. Results are checked on screen
 * (title, toasts, the packet view, dialogs) and also through blocking API calls such as info() and
 * requestReward, which read back what the backend stored. The guide counter in SpUtils is set
 * before a screen opens, so each test starts its countdown with a known number of guide showings.
 */
package com.miritix.headline.news

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.TestBackend
import com.miritix.headline.ad.idleUntil
import com.miritix.headline.config.prefs.UserPrefs
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.news.activity.NewsDetailActivity
import com.miritix.headline.news.guide.NewsHongBaoGuideDialog
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.SpUtils
import com.miritix.headline.widget.VerticallScrollView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NewsDetailTest {
    companion object {
        /**
         * The property's value is thrown away, so reading it is the whole step, and it runs once
         * before any test in this class.
         */
        @BeforeClass @JvmStatic fun startBackend() { TestBackend.baseUrl }
    }

    private val app = RuntimeEnvironment.getApplication()
    /** Held here as Android holds a shown activity: its presenter keeps it only weakly. */
    private val opened = ArrayList<NewsDetailActivity>()

    /**
     * Builds and fully sets up the activity for newsId and keeps it in opened. It then asserts
     * that the WebView container gets exactly one child, so callers can safely use getChildAt(0)
     * afterwards.
     */
    private fun open(newsId: String): NewsDetailActivity {
        // The title passed here is the one the header shows: open("n002") puts "Title n002" on
        // screen, as the first test asserts.
        val intent = NewsDetailActivity.Navigator.createIntent(app, newsId, "Title $newsId", "Headline Daily")
        val activity = Robolectric.buildActivity(NewsDetailActivity::class.java, intent).setup().get()
        opened += activity
        assertTrue(idleUntil { activity.findViewById<ViewGroup>(R.id.mArticleWebView).childCount == 1 })
        return activity
    }

    /**
     * Asks the API for the article's detail and blocks on the first emission. The !! fails the
     * test at once if the body is missing, and the data it returns carries the collect and reward
     * flags read below.
     */
    private fun info(newsId: String) = ApiRetrofit.INSTANCE.API
        .requestNewsInfo(RequestParam.requestNewsDetailParam(newsId), RequestParamsUtil.getRequestParams(app))
        .blockingFirst().body()!!.data

    @Test
    fun theArticleShowsItsBodyCollectsAndPaysItsRewardOnce() {
        signIn()
        // No guide: its endless Lottie loop would keep Robolectric's frame clock running.
        SpUtils.getInstance().putInt("SP_NEWS_HONG_BAO_GUIDE_TIMES", 0)
        val a = open("n002")
        assertEquals("Title n002", a.findViewById<TextView>(R.id.mNewsTitle).text.toString())
        val web = a.findViewById<ViewGroup>(R.id.mArticleWebView).getChildAt(0) as WebView
        // The shadow records the last loadDataWithBaseURL call, so this checks the HTML handed to
        // the WebView, not rendered text.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("Local library extends its opening hours"))
        // Recommendations: others of the channel first; a tap opens that article.
        val recommend = a.findViewById<RecyclerView>(R.id.mRecommendNewsRv)
        assertTrue(recommend.adapter!!.itemCount >= 4)
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the !!
        // fails the test if the first recommendation is not on screen.
        recommend.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("n001", shadowOf(a).nextStartedActivity.getStringExtra("newsId"))

        // Collect, stored by the backend, then un-collect.
        val collect = a.findViewById<TextView>(R.id.mCollectTv)
        collect.performClick()
        assertTrue(idleUntil { collect.text.toString() == "Saved" })
        // The flag is read from the backend, not from the button label, so a label that changed
        // without a stored change fails here.
        assertTrue(info("n002").collect)
        Thread.sleep(1100) // the button takes one tap a second
        collect.performClick()
        assertTrue(idleUntil { collect.text.toString() == "Save" })
        assertFalse(info("n002").collect)

        // The countdown runs out, then scrolling to the recommendations opens the packet and pays.
        val packet = a.findViewById<View>(R.id.ll_receive_hong_bao)
        assertEquals(View.VISIBLE, packet.visibility)
        // Moves the simulated clock six seconds so the countdown can end without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        val scroll = a.findViewById<VerticallScrollView>(R.id.nested_scroll)
        // Scrolling by the full height of the scroll view's only child reaches its bottom, where
        // the recommendations are.
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        assertTrue(idleUntil { latestToastTexts().contains("+10 gold") })
        // One more simulated second gives the packet time to close before its visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, packet.visibility)
        // Paid once: the article now says so, and asking again is refused with code 2.
        assertTrue(info("n002").reward)
        val again = ApiRetrofit.INSTANCE.API
            .requestReward(RequestParam.requestRewardParam("n002", 1), RequestParamsUtil.getRequestParams(app))
            .blockingFirst().body()!!
        assertEquals(2, again.code)
        // A fresh screen for the same article hides the packet from the start, in line with the
        // reward flag the backend now reports.
        assertEquals(View.GONE, open("n002").findViewById<View>(R.id.ll_receive_hong_bao).visibility)
    }

    @Test
    fun theCountdownGoesOnWhenTheReaderComesBack() {
        signIn()
        SpUtils.getInstance().putInt("SP_NEWS_HONG_BAO_GUIDE_TIMES", 0)
        // The controller is kept here instead of calling open(), because this test needs pause()
        // and resume() on the same activity.
        val c = Robolectric.buildActivity(NewsDetailActivity::class.java,
            NewsDetailActivity.Navigator.createIntent(app, "n007", "Title n007", "Headline Daily")).setup()
        assertTrue(idleUntil { c.get().findViewById<ViewGroup>(R.id.mArticleWebView).childCount == 1 })
        // The clock runs two seconds before the pause, ten while paused and six after resuming.
        // The reward toast after the scroll shows the countdown still finished once the reader
        // came back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        c.pause()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        c.resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        val scroll = c.get().findViewById<VerticallScrollView>(R.id.nested_scroll)
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        assertTrue(idleUntil { latestToastTexts().contains("+10 gold") })
    }

    @Test
    fun theGuideShowsWhenThePacketIsLeftShutAtMostThreeTimes() {
        signIn()
        // Starting at 1 leaves one automatic showing. The check that it reads 0 after the dialog
        // appears shows that this showing was used up.
        SpUtils.getInstance().putInt("SP_NEWS_HONG_BAO_GUIDE_TIMES", 1)
        open("n003")
        // Six seconds let the countdown end while the packet is still shut, which is when the
        // automatic guide is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        val guide = ShadowDialog.getLatestDialog() as NewsHongBaoGuideDialog
        assertTrue(guide.isShowing)
        assertEquals(0, SpUtils.getInstance().getInt("SP_NEWS_HONG_BAO_GUIDE_TIMES"))
        guide.findViewById<View>(R.id.tv_toast_haved_know).performClick()
        assertFalse(guide.isShowing)

        // With no showings left, the next article's countdown shows no guide.
        ShadowDialog.reset()
        // The shown-dialog record was cleared just before, so the check below sees only dialogs
        // from this article.
        open("n004")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertTrue(ShadowDialog.getShownDialogs().none { it is NewsHongBaoGuideDialog })

        // Asked for by hand, the guide leaves out "don't show again"; from the countdown it offers it.
        val a = open("n005")
        a.findViewById<View>(R.id.tv_toast_to_receive).performClick()
        val byHand = ShadowDialog.getLatestDialog() as NewsHongBaoGuideDialog
        assertEquals(View.GONE, byHand.findViewById<View>(R.id.tv_toast_not_again).visibility)
        byHand.dismiss()
        // The counter is set back to 3 so this article's countdown shows the automatic guide, even
        // though a guide was just shown by hand.
        SpUtils.getInstance().putInt("SP_NEWS_HONG_BAO_GUIDE_TIMES", 3)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        val auto = ShadowDialog.getLatestDialog() as NewsHongBaoGuideDialog
        auto.findViewById<View>(R.id.tv_toast_not_again).performClick()
        // The counter started at 3 and reads 0 after the tap, so "don't show again" clears every
        // remaining showing, not just one.
        assertEquals(0, SpUtils.getInstance().getInt("SP_NEWS_HONG_BAO_GUIDE_TIMES"))
    }

    @Test
    fun aSignedOutReaderCannotCollect() {
        signIn()
        // signIn has already stored a token; only the status changes to 0, so the collect tap
        // should end at the log-in toast.
        UserPrefs.setUserStatus(0)
        val a = open("n006")
        a.findViewById<View>(R.id.mCollectTv).performClick()
        // No condition is given and the result is not asserted; the toast check below does the
        // checking.
        idleUntil()
        assertTrue(latestToastTexts().contains("Please log in first"))
        // The status goes back to 1 before the backend read, which confirms that no collect was
        // stored.
        UserPrefs.setUserStatus(1)
        assertFalse(info("n006").collect)
    }
}
