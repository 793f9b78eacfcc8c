/*
 * Runs CommunityPresenter, CommentPresenter2 and CommentPresenter against TestBackend's server
 * after signing in. Screen records each CommunityView callback in a field, and idleUntil polls
 * those fields. The first test publishes, lists, likes and deletes a comment on "m002". The second
 * swaps four server routes for handlers that throw, checks that each failing request still ends
 * its spinner and shows a toast, and restores the routes in finally. The third follows and then
 * unfollows user 9001.
 */
package com.miritix.headline.community

import com.miritix.headline.TestBackend
import com.miritix.headline.ad.idleUntil
import com.miritix.headline.community.bean.CommentListBean
import com.miritix.headline.community.comment.CommentPresenter
import com.miritix.headline.community.comment.CommentPresenter2
import com.miritix.headline.community.comment.CommunityPresenter
import com.miritix.headline.community.moments.CommentDetailsView
import com.miritix.headline.community.moments.CommunityView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The comment presenters against the backend: publish, list, like, delete, follow. */
@RunWith(RobolectricTestRunner::class)
class CommentPresentersTest {
    /**
     * Reading baseUrl forces TestBackend's init before App starts.
     */
    companion object { @BeforeClass @JvmStatic fun startBackend() { TestBackend.baseUrl } }

    // the prefs outlive the test (SpUtils keeps the first instance): drop the session
    @org.junit.After
    fun signOut() {
        // commit() writes at once, so the next test starts with no session.
        com.miritix.headline.util.SpUtils.instance.sharedPreferences!!.edit().clear().commit()
    }

    /**
     * Counters rather than flags, so a test can wait for an exact number of endings.
     */
    private class Screen : CommunityView {
        var page: CommentListBean.Data? = null
        var published = false
        var followStatus = -1
        var refreshEnded = 0
        var moreEnded = 0
        override fun finishRefreshDelayed() { refreshEnded++ }
        override fun finishLoadMore() { moreEnded++ }
        override fun showFirstPage(data: CommentListBean.Data) { page = data }
        override fun onPublished() { published = true }
        override fun updateFollowStatus(newFollowStatus: Int) { followStatus = newFollowStatus }
    }

    /**
     * Attaches the screen and returns the presenter itself, so it can be chained in one
     * expression.
     */
    private fun <P : com.miritix.headline.base.presenter.BasePresenter<CommunityView?>> P.on(screen: Screen): P {
        attachView(screen); return this
    }

    @Test
    fun commentIsStoredListedLikedAndDeleted() {
        com.miritix.headline.news.signIn()
        val ctx = RuntimeEnvironment.getApplication()
        val screen = Screen()
        CommunityPresenter(ctx).on(screen).publishComment("m002", 2, "first!", null, HashMap<String, String>())
        assertTrue(idleUntil { screen.published })
        val list = CommentPresenter2(ctx).on(screen)
        list.loadCommentList("m002", 1)
        assertTrue(idleUntil { screen.page != null })
        val comment = screen.page!!.commentList.first()
        assertEquals("first!", comment.contentData!!.text)
        // the list read back from the backend, once the last request has landed
        fun reload(): List<CommentListBean.Comment> {
            // page is cleared first, so the wait ends on this reply and not the previous one.
            screen.page = null
            list.loadCommentList("m002", 1)
            idleUntil { screen.page != null }
            return screen.page!!.commentList
        }
        list.likeComment(1, comment.id!!)
        // Each poll fetches the list again, until the like shows in the backend's data.
        assertTrue(idleUntil { reload()[0].likeCount == 1 })
        list.deleteComment(comment.id!!)
        // The delete counts as done once no comment with that id is listed.
        assertTrue(idleUntil { reload().none { it.id == comment.id } })
    }

    @Test
    fun anHttpErrorEndsEachSpinnerAndSaysSo() {
        com.miritix.headline.news.signIn()
        val ctx = RuntimeEnvironment.getApplication()
        val server = TestBackend.server!!
        val paths = listOf("momentComment/list", "momentComment/comment", "momentComment/secondary/list", "momentComment/secondary/publish")
        // The original handlers are kept so finally can put them back.
        val kept = paths.map { server.handler(it) }
        paths.forEach { server.route(it) { throw IllegalStateException("backend down") } }
        try {
            val screen = Screen()
            val list = CommentPresenter2(ctx).on(screen)
            list.loadCommentList("m002", 1)
            // Page 1 and page 2 are requested; the wait below expects one load-more ending and two
            // refresh endings from the three failing requests.
            list.loadCommentList("m002", 2)
            CommunityPresenter(ctx).on(screen).publishComment("m002", 2, "lost", null, HashMap<String, String>())
            assertTrue(idleUntil { screen.refreshEnded == 2 && screen.moreEnded == 1 })
            // The test expects the toast to read "Internal Server Error" when a handler throws.
            assertEquals("Internal Server Error", latestToast())
            // the reply thread: its list's next page and a reply
            val ended = ArrayList<String>()
            // A proxy implements CommentDetailsView: each call returns null, and only the names of
            // methods starting with "hide" are recorded.
            val thread = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CommentDetailsView::class.java)) { _, m, _ ->
                if (m.name.startsWith("hide")) ended.add(m.name); null
            } as CommentDetailsView
            val replies = CommentPresenter(ctx).apply { attachView(thread) }
            replies.loadSecondaryComments("c1", 2)
            replies.publishSecondaryComment("c1", 2, "lost", null, HashMap<String, String>())
            // Sorted, since the two replies can arrive in either order.
            assertTrue(idleUntil { ended.sorted() == listOf("hideLoadMore", "hideLoading") })
            // The view stays attached after the errors.
            assertTrue(replies.view === thread)
        } finally {
            // The server is shared by every test in the JVM, so the real routes are restored even
            // when an assertion fails.
            paths.zip(kept).forEach { (path, handler) -> server.route(path, handler) }
        }
    }

    @Test
    fun followAndUnfollowAnswerTheNewStatus() {
        com.miritix.headline.news.signIn()
        val screen = Screen()
        val presenter = CommunityPresenter(RuntimeEnvironment.getApplication()).on(screen)
        presenter.followUser(9001, 1)
        assertTrue(idleUntil { screen.followStatus == 1 })
        // The same user with 2 is expected to answer status 0.
        presenter.followUser(9001, 2)
        assertTrue(idleUntil { screen.followStatus == 0 })
    }
}
