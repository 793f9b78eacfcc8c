/*
 * Opens moment details by tapping the feed's third row and checks follow, like, comments and
 * replies, both on screen and through direct ApiRetrofit calls made with blockingFirst. Activities
 * are built with Robolectric from the intents that a started-for-result call records. The app
 * theme is set before setup, and results go back through receiveResult by hand, the way the
 * framework would deliver them. State flows between the screens through those result intents. The
 * backend is the source of truth checked afterwards, and the prefs are cleared after each test so
 * the session does not carry over.
 */
package com.miritix.headline.community

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.miritix.headline.R
import com.miritix.headline.TestBackend
import com.miritix.headline.ad.idleUntil
import com.miritix.headline.community.activity.CommentDetailsActivity
import com.miritix.headline.community.activity.MomentDetailsActivity
import com.miritix.headline.community.bean.CommentListBean
import com.miritix.headline.community.bean.CommunityPageDataBean
import com.miritix.headline.community.fragment.CommunityFragment
import com.miritix.headline.community.fragment.comment.CommentListFragment
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.SpUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Moment details opened from the feed: follow with confirm, like, the result back; the comment page: write, like, delete. */
@RunWith(RobolectricTestRunner::class)
class MomentDetailsTest {
    /**
     * Reads TestBackend.baseUrl before any test, so the backend exists before the first feed
     * loads.
     */
    companion object { @BeforeClass @JvmStatic fun startBackend() { TestBackend.baseUrl } }

    // shown activities are held, as Android holds them
    private val opened = ArrayList<Any>()

    @org.junit.After
    fun signOut() {
        // The prefs are cleared with a synchronous commit, so the next test starts with no uid or
        // user status set.
        SpUtils.instance.sharedPreferences!!.edit().clear().commit()
    }

    /**
     * Both fields are set only by openFromFeed, and moment reads feedList, so openFromFeed must
     * run first.
     */
    private lateinit var feed: Activity
    private lateinit var feedList: RecyclerView

    /** Taps the feed's third row (a text moment) and opens the details it asks for. */
    private fun openFromFeed(): MomentDetailsActivity {
        val fragment = CommunityFragment()
        feed = hostFragment(fragment)
        opened.add(feed)
        feedList = fragment.childFragmentManager.fragments.first { it.userVisibleHint }.view!!.findViewById(R.id.mRecyclerView)
        assertTrue(idleUntil { feedList.count() == 3 })
        feedList.layOut()
        // Position 2 is the row tapped, and the rest of the class reads moment(2) for the matching
        // item.
        feedList.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // The details screen is started for a result, which is what lets the feed receive its
        // result later.
        val started = shadowOf(feed).nextStartedActivityForResult
        assertEquals(MomentDetailsActivity::class.java.name, started.intent.component!!.className)
        val controller = Robolectric.buildActivity(MomentDetailsActivity::class.java, started.intent)
        // The theme is set on the unstarted activity, so setup inflates its layout under the app
        // theme.
        controller.get().setTheme(R.style.AppTheme)
        // The built activity is kept in opened, and the looper is idled so the details request can
        // finish.
        return controller.setup().get().also { opened.add(it); idleUntil() }
    }

    /**
     * After a second openFromFeed, feedList points at the new feed, so this reads the reloaded
     * items.
     */
    private fun moment(i: Int) = (feedList.adapter as BaseQuickAdapter<*, *>).data[i] as CommunityPageDataBean.Moment

    @Test
    fun followWithConfirmLikeAndTheResultBackInTheFeed() {
        com.miritix.headline.news.signIn()
        signIn()
        val details = openFromFeed()
        val author = moment(2).authorUser.uid
        // The author's follow state is set directly on the backend before any tap, with 2 as the
        // second argument, so the first tap below has a known starting point.
        ApiRetrofit.INSTANCE.API.followUser(RequestParam.requestFollowUserParam(author, 2), RequestParamsUtil().getRequestParams(details)).blockingFirst()
        val follow = details.findViewById<View>(R.id.layout_user_msg).findViewById<TextView>(R.id.tv_follow)
        val likes = moment(2).likeCount!!
        follow.performClick()
        // After the first tap the button shows the unfollow label.
        assertTrue(idleUntil { follow.text == details.getString(R.string.community_unfollow_btn) })
        // unfollow asks first; only confirm sends it
        follow.performClick()
        // The confirm button of the latest dialog is what sends the unfollow.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_btn).performClick()
        assertTrue(idleUntil { follow.text == details.getString(R.string.community_follow_btn) })

        details.findViewById<View>(R.id.rl_like).performClick()
        // No wait is needed here: the count text has already changed when the click returns, for
        // example 5 becomes "6".
        assertEquals("${likes + 1}", details.findViewById<TextView>(R.id.tv_details_like_count).text.toString())
        details.onBackPressed()
        val result = shadowOf(details)
        // Going back leaves result code 100 on the details activity.
        assertEquals(100, result.resultCode)
        // The result is delivered to the feed with the details' own intent. The feed then marks
        // moment 2 as liked without reloading.
        shadowOf(feed).receiveResult(details.intent, result.resultCode, result.resultIntent)
        assertTrue(moment(2).isLike)
        // the like is stored: a fresh feed reads it back
        openFromFeed()
        // A wait is needed because the new feed loads asynchronously before its item can show the
        // stored like.
        assertTrue(idleUntil { moment(2).isLike && moment(2).likeCount == likes + 1 })
    }

    @Test
    fun commentWithPhotoAndMentionShowsOnTopLikedAndDeleted() {
        com.miritix.headline.news.signIn()
        signIn()
        val details = openFromFeed()
        val page = details.supportFragmentManager.fragments.filterIsInstance<CommentListFragment>().first()
        val comments = page.view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        // @: the follow list answers a user
        details.findViewById<View>(R.id.img_select_at).performClick()
        val at = shadowOf(details).nextStartedActivityForResult
        // Result code 99 with a name and a uid extra is the answer a follow-list pick gives, and
        // it puts the mention into the edit box.
        shadowOf(details).receiveResult(at.intent, 99,
            Intent().putExtra("USER_FOLLOW_LIST_ITEM_NAME", "Mila Hart").putExtra("USER_FOLLOW_LIST_ITEM_UID", "9001"))
        // a photo picked
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "comment.png")
        // An 8 by 8 PNG is written to the cache directory, so the pick points at a real file that
        // can be uploaded.
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        details.findViewById<View>(R.id.img_select_photo).performClick()
        val pick = shadowOf(details).nextStartedActivityForResult
        // Returning the file's URI with RESULT_OK makes the attachment list below the edit box
        // visible.
        shadowOf(details).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.recycler_resource_list).visibility)
        val edit = details.findViewById<EditText>(R.id.ed_comment_edit)
        // The text is inserted at the start, ahead of the mention, so the published text is "nice,
        // @Mila Hart;".
        edit.text.insert(0, "nice, ")
        details.findViewById<View>(R.id.tv_publish).performClick()

        // top() returns null while the list is empty, so the polls below can run before the
        // comment lands.
        fun top() = (comments.adapter as BaseQuickAdapter<*, *>).data.firstOrNull() as CommentListBean.Comment?
        assertTrue(idleUntil { top()?.contentData?.text == "nice, @Mila Hart;" })
        val mine = top()!!
        val mid = moment(2).mid
        assertEquals(1, mine.contentData!!.img!!.size)
        // the photo is served back at the URL the comment gives
        assertArrayEquals(photo.readBytes(), java.net.URL(mine.contentData!!.img!![0].originUrl).readBytes())
        // After publishing, the edit box is emptied.
        assertEquals("", edit.text.toString())
        // stored with its mention
        val stored = ApiRetrofit.INSTANCE.API.getCommentList(RequestParam.requestCommentListParam(mid, 1), RequestParamsUtil().getRequestParams(details))
            .blockingFirst().body()!!.data.commentList.first()
        assertEquals(mine.id, stored.id)
        // The backend keeps the mention as a map from the shown name to the uid.
        assertEquals("9001", stored.atMap!!["Mila Hart"].toString())

        // like from the row, then delete it (own comment) after the dialog
        SpUtils.instance.putInt("sp_key_uid", mine.user!!.uid)
        comments.adapter!!.notifyDataSetChanged()
        comments.layOut()
        val row = comments.findViewHolderForAdapterPosition(0)!!.itemView
        // the first tap on the mention names its user
        val content = row.findViewById<TextView>(R.id.tv_content)
        (content.text as android.text.Spanned).getSpans(0, content.length(), android.text.style.ClickableSpan::class.java)[0].onClick(content)
        assertTrue(latestToast()!!.endsWith("9001"))
        row.findViewById<View>(R.id.img_like_action).performClick()
        // The like count changes to "1" at once, without waiting.
        assertEquals("1", row.findViewById<TextView>(R.id.tv_like_count).text.toString())
        row.findViewById<View>(R.id.img_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_btn).performClick()
        assertTrue(idleUntil { top()?.id != mine.id })
        // The backend is polled until page 1 no longer holds the deleted comment's id.
        assertTrue(idleUntil {
            ApiRetrofit.INSTANCE.API.getCommentList(RequestParam.requestCommentListParam(mid, 1), RequestParamsUtil().getRequestParams(details))
                .blockingFirst().body()!!.data.commentList.none { it.id == mine.id }
        })
    }

    @Test
    fun commentsPageOnAfterARefreshAndANewComment() {
        com.miritix.headline.news.signIn()
        signIn()
        val details = openFromFeed()
        val mid = moment(2).mid
        // Takes the comment list from the details screen's comment fragment, the same list the
        // checks below read.
        val comments = details.supportFragmentManager.fragments.filterIsInstance<CommentListFragment>().first().view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        fun shown() = (comments.adapter as BaseQuickAdapter<*, *>).data.map { it as CommentListBean.Comment }
        fun publish(text: String) {
            details.findViewById<EditText>(R.id.ed_comment_edit).setText(text)
            details.findViewById<View>(R.id.tv_publish).performClick()
            // Each publish waits until its text is the first item shown, because new comments go
            // on top.
            assertTrue(idleUntil { shown().firstOrNull()?.contentData?.text == text })
        }
        fun stored(page: Int) = ApiRetrofit.INSTANCE.API.getCommentList(RequestParam.requestCommentListParam(mid, page), RequestParamsUtil().getRequestParams(details))
            .blockingFirst().body()!!.data.commentList.map { it.id }
        // the comment tab chosen again reloads the first page; its refresh ends 1.5 s later
        fun refresh() {
            // Posting a TabSelectedEvent with position 0 acts as reselecting the comment tab, and
            // the list reloads to its three-item first page.
            org.greenrobot.eventbus.EventBus.getDefault().post(com.miritix.headline.config.state.ResultState.TabSelectedEvent().apply { position = 0 })
            assertTrue(idleUntil { shown().size == 3 })
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        }
        fun more(size: Int) {
            // A 150 px height makes the shown rows overflow, so a large scroll reaches the end and
            // asks for the next page.
            comments.layOut(150)
            comments.scrollBy(0, 100000)
            assertTrue(idleUntil { shown().size == size })
        }
        // Nine comments fill three backend pages of three, c9 newest.
        for (i in 1..9) publish("c$i")
        // a page more after a refresh is the second page again
        refresh(); more(6); refresh(); more(6)
        // Two refresh-then-more rounds must show exactly pages 1 and 2 as stored, with nothing
        // repeated or skipped.
        assertEquals(stored(1) + stored(2), shown().map { it.id })
        // after comments land on top, each row of the next page shows its own comment
        publish("c10"); publish("c11")
        // Six shown plus the two new comments make 8, and one more page of three makes 11.
        more(11)
        // A height of 5000 px lays out all 11 rows, so every row's text can be compared with its
        // item.
        comments.layOut(5000)
        for (k in 0 until comments.childCount) {
            val row = comments.getChildAt(k)
            assertEquals(shown()[comments.getChildAdapterPosition(row)].contentData?.text, row.findViewById<TextView>(R.id.tv_content).text.toString())
        }
        // a row that held a comment without text shows the text of the next one bound to it
        comments.itemAnimator = null
        // The unchecked cast is what makes the adapter's data writable here.
        @Suppress("UNCHECKED_CAST") val data = (comments.adapter as BaseQuickAdapter<Any, *>).data
        val top = data[0]
        // A comment of the same type with empty text is bound first, and the real comment is then
        // bound to that same row.
        data[0] = CommentListBean.Comment(type = (top as CommentListBean.Comment).type, contentData = com.miritix.headline.community.bean.CommentContent(text = ""))
        comments.adapter!!.notifyItemChanged(0)
        comments.layOut(5000)
        data[0] = top
        comments.adapter!!.notifyItemChanged(0)
        comments.layOut(5000)
        // The content view must be visible again after the empty comment's binding.
        assertEquals(View.VISIBLE, comments.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_content).visibility)
    }

    @Test
    fun replyAppearsInItsThreadAndComesBackToTheList() {
        com.miritix.headline.news.signIn()
        signIn()
        val details = openFromFeed()
        val page = details.supportFragmentManager.fragments.filterIsInstance<CommentListFragment>().first()
        val comments = page.view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        details.findViewById<EditText>(R.id.ed_comment_edit).setText("thread start")
        details.findViewById<View>(R.id.tv_publish).performClick()
        fun top() = (comments.adapter as BaseQuickAdapter<*, *>).data.firstOrNull() as CommentListBean.Comment?
        assertTrue(idleUntil { top()?.contentData?.text == "thread start" })
        comments.layOut()
        // Tapping the new comment's row starts CommentDetailsActivity for a result.
        comments.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(details).nextStartedActivityForResult
        val controller = Robolectric.buildActivity(CommentDetailsActivity::class.java, started.intent)
        controller.get().setTheme(R.style.AppTheme)
        val thread = controller.setup().get().also { opened.add(it) }
        val replies = thread.findViewById<RecyclerView>(R.id.comment_details_recycler)
        // at rest the comment shows; collapsed, the bar shows its author, whose Follow asks the backend
        val bar = thread.findViewById<View>(R.id.layout_include_title_user_info)
        idleUntil()
        // At rest the title is fully opaque and the author bar is hidden.
        assertEquals(1f, thread.findViewById<View>(R.id.tv_comment_details_title).alpha)
        assertEquals(View.GONE, bar.visibility)
        // Collapsing without animation lets the bar's visibility change be awaited directly.
        thread.findViewById<android.support.design.widget.AppBarLayout>(R.id.app_bar_comment_details).setExpanded(false, false)
        assertTrue(idleUntil { bar.visibility == View.VISIBLE })
        // The bar shows the name of the comment's author.
        assertEquals(top()!!.user!!.name, bar.findViewById<TextView>(R.id.tv_user_name).text.toString())
        bar.findViewById<View>(R.id.tv_follow).performClick()
        // (it follows seed users only, not the test's own account)
        assertTrue(idleUntil { latestToast() == "no such user" })

        // a reply with a mention picked from the follow list
        thread.findViewById<View>(R.id.img_select_at).performClick()
        // The follow list answers with result code 99, a name and a uid, which puts the mention
        // into the reply box.
        shadowOf(thread).receiveResult(shadowOf(thread).nextStartedActivityForResult.intent, 99,
            Intent().putExtra("USER_FOLLOW_LIST_ITEM_NAME", "Mila Hart").putExtra("USER_FOLLOW_LIST_ITEM_UID", "9001"))
        // The text is inserted before the mention, giving "a reply @Mila Hart;".
        thread.findViewById<EditText>(R.id.ed_comment_edit).text.insert(0, "a reply ")
        thread.findViewById<View>(R.id.tv_publish).performClick()
        assertTrue(idleUntil { replies.count() == 1 })
        // stored: the thread's list reads it back, the mention under its name
        val stored = ApiRetrofit.INSTANCE.API.secondaryCommentList(RequestParam.requestSecondaryCommentListParam(top()!!.id!!, 1), RequestParamsUtil().getRequestParams(thread))
            .blockingFirst().body()!!.data.commentList
        assertEquals(listOf("a reply @Mila Hart;"), stored.map { it.contentData!!.text })
        assertEquals("9001", stored[0].atMap!!["Mila Hart"].toString())
        // like the comment itself
        thread.findViewById<View>(R.id.rl_like).performClick()
        // Liking the comment raises its count to "1" at once.
        assertEquals("1", thread.findViewById<TextView>(R.id.tv_details_like_count).text.toString())
        // back: the list shows the changed comment
        thread.onBackPressed()
        // Handing the thread's result back to the details screen updates the top comment's reply
        // count to 1.
        shadowOf(details).receiveResult(started.intent, shadowOf(thread).resultCode, shadowOf(thread).resultIntent)
        assertEquals(1, top()!!.commentCount)
    }
}
