/*
 * Checks the moment search screen as the community tab's search icon opens it: hot searches, a
 * typed search, saved history and clearing it, and the spinner after a failed hot search. Each
 * open hosts a fresh CommunityFragment, so every search screen starts from the prefs and the
 * backend. Typed results replace the data in the hot-search list, while history lives in SpUtils
 * under SP_SEARCH_HISTORY_SET. The spinner stops 1.5 s after an answer, so the main looper is
 * advanced past that before the next open.
 */
package com.miritix.headline.community

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.miritix.headline.R
import com.miritix.headline.TestBackend
import com.miritix.headline.ad.idleUntil
import com.miritix.headline.community.activity.SearchMomentActivity
import com.miritix.headline.community.fragment.CommunityFragment
import com.miritix.headline.util.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The moment search: hot searches, a typed search answered from the seed moments, history kept and cleared. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    /**
     * Reads TestBackend.baseUrl before any test, so the backend is ready when the hot searches
     * load.
     */
    companion object { @BeforeClass @JvmStatic fun startBackend() { TestBackend.baseUrl } }

    /**
     * Every host and search activity is kept here for the length of the test.
     */
    private val opened = ArrayList<Any>()

    /** The search screen as the community tab's search icon opens it. */
    private fun open(): SearchMomentActivity {
        val tab = hostFragment(CommunityFragment()).also { opened.add(it) }
        tab.findViewById<View>(R.id.mCommunitySearchIv).performClick()
        // The search screen is built from the intent that the tab's click started.
        val controller = Robolectric.buildActivity(SearchMomentActivity::class.java, shadowOf(tab).nextStartedActivity)
        controller.get().setTheme(R.style.AppTheme)
        return controller.setup().get().also { opened.add(it) }
    }

    /**
     * Returns the adapter data of the recycler with the given id, so the checks compare plain
     * items.
     */
    private fun SearchMomentActivity.list(id: Int) = (findViewById<RecyclerView>(id).adapter as BaseQuickAdapter<*, *>).data

    @Test
    fun hotSearchesTypedSearchAndHistory() {
        // Storing null under the history key makes the first open start with an empty history.
        SpUtils.instance.put("SP_SEARCH_HISTORY_SET", null)
        val first = open()
        assertTrue(idleUntil { first.list(R.id.hot_search_recycler).contains("meteor shower") })
        assertEquals(0, first.list(R.id.history_recycler).size)

        // The editor action with IME_ACTION_SEARCH is what runs the typed search.
        first.findViewById<EditText>(R.id.edt_search).apply { setText("night") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(idleUntil { first.list(R.id.hot_search_recycler).size == 3 })
        // All three seed titles contain "night" without regard to case. The results fill the
        // hot-search list itself.
        assertEquals(listOf("Anyone else watching the meteor shower tonight?", "Bridges at night", "Night market walk"),
            first.list(R.id.hot_search_recycler))
        assertEquals(listOf("night"), first.list(R.id.history_recycler))
        // the spinner stops 1.5 s after the answer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // the history is kept, and the searched term now leads the hot list
        val second = open()
        assertEquals(listOf("night"), second.list(R.id.history_recycler))
        assertTrue(idleUntil { second.list(R.id.hot_search_recycler).firstOrNull() == "night" })
        second.findViewById<View>(R.id.img_history_delete).performClick()
        assertEquals(0, second.list(R.id.history_recycler).size)
        // Clearing empties both the list on screen and the stored set.
        assertEquals(null, SpUtils.instance.sharedPreferences!!.getStringSet("SP_SEARCH_HISTORY_SET", null))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // a failed hot search still stops the spinner
        val server = TestBackend.server!!
        val kept = server.handler("search/hotSearch")
        server.route("search/hotSearch") { throw IllegalStateException("backend down") }
        val spinner = open().findViewById<View>(R.id.img_progress)
        // Each poll first advances the main looper by 6 s, so delayed work runs before the
        // spinner's visibility is read.
        assertTrue(idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); spinner.visibility == View.GONE })
        // The real hot-search handler is put back once the spinner check has passed.
        server.route("search/hotSearch", kept)
    }
}
