/*
 * Exercises VideoDetailActivity: the playback source, saving and unsaving a video, a
 * watching-reward countdown that moves only while the video plays and the screen is resumed,
 * recommendations, and back. Each test signs in with the news package's helper, opens the screen
 * for a VideoEntity built here, and waits until recommendations have loaded. Robolectric has no
 * video surface, so play() moves the player into its playing state by hand. Time is advanced with
 * idleFor on the main looper, and outcomes are checked both on screen and by asking the backend
 * again through read.
 */
package com.miritix.headline.video

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.jzvd.Jzvd
import com.miritix.headline.R
import com.miritix.headline.TestBackend
import com.miritix.headline.news.signIn
import com.miritix.headline.news.latestToastTexts
import com.miritix.headline.ad.idleUntil
import com.miritix.headline.config.prefs.UserPrefs
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.video.activity.VideoDetailActivity
import com.miritix.headline.video.response.VideoEntity
import com.miritix.headline.widget.CounterFloatingActionButton
import com.miritix.headline.widget.VideoView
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
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoDetailTest {
    companion object {
        /**
         * The value is discarded; it is read only so that TestBackend is set up before any test
         * runs.
         */
        @BeforeClass @JvmStatic fun startBackend() { TestBackend.baseUrl }
    }

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Every test video is in category 11 and gets a URL built from its id, so the player's source
     * can be checked against it.
     */
    private fun video(id: String) = VideoEntity(id = id, catId = 11, title = "Title $id",
        videoUrl = "https://media.example.com/videos/$id.mp4")

    /**
     * Returns the controller rather than the activity, so tests can drive pause, resume, stop and
     * destroy themselves.
     */
    private fun open(id: String): ActivityController<VideoDetailActivity> {
        val c = Robolectric.buildActivity(VideoDetailActivity::class.java, VideoDetailActivity.createIntent(app, video(id))).setup()
        // Waits for the first recommendations, so the screen's first load has settled before a
        // test goes on.
        assertTrue(idleUntil { c.get().findViewById<RecyclerView>(R.id.mRecommendVideoRv).adapter!!.itemCount > 0 })
        return c
    }

    /**
     * The player was started by the screen; Robolectric has no video surface, so the state its
     * media engine reports once the video runs is given by hand.
     */
    private fun play(player: VideoView) {
        // The screen itself must have started the player, leaving it preparing; onStatePlaying
        // then moves it on as the media engine would.
        assertEquals(Jzvd.STATE_PREPARING, player.state)
        player.onStatePlaying()
    }

    /**
     * Requests recommendations for the video with type 2; the data's collect and reward flags give
     * the backend's view of that video.
     */
    private fun read(id: String) = ApiRetrofit.INSTANCE.API
        .getRecommendVideoList(RequestParam.requestRecommendVideoParam(id, 2), RequestParamsUtil.getRequestParams(app))
        .blockingFirst().body()!!.data

    @Test
    fun theVideoPlaysListsRecommendationsCollectsAndPaysItsRewardOnce() {
        signIn()
        val c = open("v002")
        val a = c.get()
        val player = a.findViewById<VideoView>(R.id.mVideoPlayer)
        assertEquals("https://media.example.com/videos/v002.mp4", player.jzDataSource.currentUrl.toString())
        assertEquals("Title v002", a.findViewById<TextView>(R.id.mVideoTitle).text.toString())

        // Collect, stored by the backend, then un-collect.
        val collect = a.findViewById<TextView>(R.id.mCollectVideoTv)
        collect.performClick()
        assertTrue(idleUntil { collect.text.toString() == "Saved" })
        // Checked on the backend as well as on the label.
        assertTrue(read("v002").collect)
        Thread.sleep(1100) // the button takes one tap a second
        collect.performClick()
        assertTrue(idleUntil { collect.text.toString() == "Save" })
        assertFalse(read("v002").collect)

        // The countdown runs while playing and stops with the screen.
        play(player)
        val countDown = a.findViewById<View>(R.id.mVideoRewardCountDown)
        assertEquals(View.VISIBLE, countDown.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        c.pause()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertFalse(read("v002").reward)
        c.resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(idleUntil { latestToastTexts().contains("+20 gold") })
        // Paid once: the video now says so, and asking again is refused with code 2.
        assertTrue(read("v002").reward)
        val again = ApiRetrofit.INSTANCE.API
            .requestReward(RequestParam.requestRewardParam("v002", 2), RequestParamsUtil.getRequestParams(app))
            .blockingFirst().body()!!
        // Code 2 is the backend's answer to a second request for a reward already paid.
        assertEquals(2, again.code)
        // The newest entry in the backend user's reward log describes the watching reward.
        assertEquals("Watching reward", TestBackend.server!!.userByToken(UserPrefs.userToken!!)!!.rewardLog.last()["description"])

        // Recommendations: others of the channel first; a tap opens that video.
        val recommend = a.findViewById<RecyclerView>(R.id.mRecommendVideoRv)
        // run on the shadow lets the tap and the read of the started intent share one block;
        // position 0 holds v001, another video of channel 11.
        assertEquals("v001", shadowOf(a).run {
            recommend.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.recommend_video_rl).performClick()
            (nextStartedActivity.getSerializableExtra("data") as VideoEntity).id
        })

        // Back closes the screen once the player has nothing to leave.
        a.onBackPressed()
        // onBackPressed must finish the activity directly here, with no step left for the player.
        assertTrue(a.isFinishing)
    }

    @Test
    fun playingOnAfterAReturnRunsOneCountdownThatStopsWithTheScreen() {
        signIn()
        val c = open("v004")
        val player = c.get().findViewById<VideoView>(R.id.mVideoPlayer)
        play(player)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        c.pause()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Back on the screen, the viewer starts the video again before the countdown goes on.
        c.resume()
        // The player's start button starts it again, leaving it preparing, which play() requires.
        player.findViewById<View>(R.id.start).performClick()
        play(player)
        // 2 seconds before the pause plus 4 after the restart pay out, so the countdown went on
        // from where it stopped rather than starting over with a second one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertTrue(idleUntil { latestToastTexts().contains("+20 gold") })
        // The controller takes the screen all the way to destroyed.
        c.pause().stop().destroy()
        val countDown = c.get().findViewById<CounterFloatingActionButton>(R.id.mVideoRewardCountDown)
        // The progress read after destroy must stay the same over two more seconds, so no
        // countdown outlives the screen.
        val progress = countDown.progress
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(progress, countDown.progress)
    }

    @Test
    fun aSignedOutViewerSeesNoCountdownAndCannotCollect() {
        signIn()
        // Status 0 makes the screen opened next act as signed out; it is set back to 1 before the
        // backend check.
        UserPrefs.setUserStatus(0)
        val a = open("v003").get()
        assertEquals(View.GONE, a.findViewById<View>(R.id.mVideoRewardCountDown).visibility)
        a.findViewById<View>(R.id.mCollectVideoTv).performClick()
        // Called with no condition, only to let pending work run before the toast list is read.
        idleUntil()
        assertTrue(latestToastTexts().contains("Please log in first"))
        UserPrefs.setUserStatus(1)
        assertFalse(read("v003").collect)
    }
}
