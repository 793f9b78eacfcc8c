/*
 * Runs the moment search screen, which shows hot search terms from the API in a two-column grid
 * and the user's past searches in a grid sized to the screen width. initViews builds the spinner,
 * both lists and every listener, then starts the hot-search request; the presenter hands results
 * back through showTags and stops the spinner through the hide methods. History is kept in
 * historySet and also stored in shared preferences under one key. Each listener that changes the
 * set writes it back and then calls showHistory. The nested listener classes hold the activity so
 * they can reach its private fields and views.
 */
package com.miritix.headline.community.activity

import android.graphics.Paint
import android.support.v4.widget.CircularProgressDrawable
import android.support.v7.widget.GridLayoutManager
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.community.adapter.SearchHistoryGridRvAdapter
import com.miritix.headline.community.adapter.SearchHotGridRvAdapter
import com.miritix.headline.community.comment.HotSearchPresenter
import com.miritix.headline.community.moments.TagListView
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.util.DisplayUtil
import com.miritix.headline.util.SpUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_search_moment.*

class SearchMomentActivity : BaseActivity(), TagListView{

    // Spinner drawn in img_progress; it is created in initViews, started by showProgress and
    // stopped by the delayed hide methods.
    private var progressDrawable: CircularProgressDrawable? = null
    // Backing list given to the hot-search adapter; showTags replaces its contents in place so the
    // adapter sees the new terms.
    private var hotList: MutableList<String>? = null
    // Insertion-ordered set, so a repeated search is neither duplicated nor moved; it stays null
    // until initViews runs.
    private var historySet: MutableSet<String>? = null

    companion object {}

    override fun getLayoutId(): Int {
        return R.layout.activity_search_moment
    }

    override fun createPresenter(): BasePresenter<*> {
        return HotSearchPresenter(this)
    }

    override fun initViews() {
        progressDrawable = CircularProgressDrawable(this)
        progressDrawable?.setColorSchemeColors(resources.getColor(R.color.mainColor))
        // Stroke width equals the display density in pixels, which is about one dp.
        progressDrawable?.setStrokeWidth(DisplayUtil.getDensity())
        progressDrawable?.setStrokeCap(Paint.Cap.ROUND)
        img_progress.setImageDrawable(progressDrawable)

        hotList = ArrayList()
        hot_search_recycler.layoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        val hotSearchAdapter = SearchHotGridRvAdapter(hotList)
        hot_search_recycler.adapter = hotSearchAdapter
        hotSearchAdapter.setOnItemClickListener(HotItemClickListener(this))

        // Copies the stored set into a new LinkedHashSet, so later edits don't touch the set
        // returned by preferences; a missing key gives an empty history.
        historySet = LinkedHashSet(SpUtils.getInstance().sharedPreferences?.getStringSet("SP_SEARCH_HISTORY_SET", null) ?: emptySet())
        // Integer division: on a 1080 px screen at density 3, 100 dp is 300 px, so the grid gets 3
        // columns.
        val spanCount = (DisplayUtil.getScreenWidth() / DisplayUtil.dp2px(100f))
        val layoutManager = GridLayoutManager(this, spanCount, GridLayoutManager.VERTICAL, false)
        // Lets long history entries take two columns.
        layoutManager.spanSizeLookup = HistorySpanSizeLookup(this)
        history_recycler.layoutManager = layoutManager
        val historyAdapter = SearchHistoryGridRvAdapter(historySet)
        history_recycler.adapter = historyAdapter
        historyAdapter.setOnItemClickListener(HistoryItemClickListener(this))

        img_history_delete.setOnClickListener(ClearHistoryClickListener(this))

        tv_search_cancel.setOnClickListener(CancelSearchClickListener(this))

        edt_search.setOnEditorActionListener(SearchEditorActionListener(this))

        // The nullable cast means that without a presenter no request is sent.
        val hotSearchPresenter = presenter as HotSearchPresenter?
        if (hotSearchPresenter != null) {
            // The view's showProgress() starts the spinner before the hot-search request is sent.
            hotSearchPresenter.view?.showProgress()
            val disposable = ApiRetrofit.INSTANCE.API.getHotSearch()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(HotSearchPresenter.HotSearchSuccessConsumer(hotSearchPresenter), HotSearchPresenter.HotSearchErrorConsumer(hotSearchPresenter))
            // Kept in the presenter's composite disposable so the request can be disposed along
            // with it.
            hotSearchPresenter.compositeDisposable.add(disposable)
        }
    }

    // Left empty because initViews already starts all loading.
    override fun loadData() {

    }

    /** The history adapter holds a copy of the set, so it is refilled after each change. */
    fun showHistory() {
        (history_recycler.adapter as SearchHistoryGridRvAdapter).run { data.clear(); data.addAll(historySet!!); notifyDataSetChanged() }
    }

    // Replaces the hot terms with the list received from the presenter and redraws the grid.
    override fun showTags(hotlist: MutableList<String>) {
        hotList?.clear()
        hotList?.addAll(hotlist)
        hot_search_recycler.adapter?.notifyDataSetChanged()
    }

    override fun showProgress() {
        img_progress.visibility = View.VISIBLE
        progressDrawable?.start()
    }

    // Hides the spinner after 1500 ms.
    override fun hideProgressSoon() {
        img_progress.postDelayed({
            img_progress.visibility = View.GONE
            progressDrawable?.stop()
        }, 1500)
    }

    // Hides the spinner after 5000 ms.
    override fun hideProgressLater() {
        img_progress.postDelayed({
            img_progress.visibility = View.GONE
            progressDrawable?.stop()
        }, 5000)
    }

    class ClearHistoryClickListener(private val activity: SearchMomentActivity) : View.OnClickListener {
        /**
         * Empties the set in memory, removes the stored key, then redraws the empty history.
         */
        override fun onClick(v: View?) {
            activity.historySet?.clear()
            SpUtils.getInstance().edit()?.remove("SP_SEARCH_HISTORY_SET")?.apply()
            activity.showHistory()
        }
    }

    class CancelSearchClickListener(private val activity: SearchMomentActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Closes the screen without searching.
            activity.finish()
        }
    }

    class HistoryItemClickListener(private val activity: SearchMomentActivity) : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
            activity.edt_search.setText("")
            // Puts the tapped history entry in the search box; it neither changes history nor
            // starts a search.
            activity.edt_search.setText(adapter?.data!![position].toString())
        }
    }

    class HotItemClickListener(private val activity: SearchMomentActivity) : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
            //skip while the hot list or the history set is null
            if (activity.hotList == null) {
                return
            } else if (activity.historySet == null) {
                return
            }

            var searchContent = adapter?.data!![position].toString()
            // A term already present leaves the set unchanged, but preferences are still
            // rewritten.
            activity.historySet!!.add(searchContent)
            // Stores the same set instance that is held in memory.
            SpUtils.getInstance().edit()?.putStringSet("SP_SEARCH_HISTORY_SET", activity.historySet!!)?.apply()
            activity.showHistory()

            activity.edt_search.setText("")
            // Only fills the search box; no suggestion request is made here.
            activity.edt_search.setText(searchContent)
        }
    }

    class SearchEditorActionListener(private val activity: SearchMomentActivity) : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            val searchContent = v?.text?.toString()?.trim()
            // Blank or whitespace-only input returns false, so the editor action is not consumed.
            if (searchContent.isNullOrEmpty() || activity.historySet == null) {
                return false
            }
            // A typed search lands in the history as a tapped hot term does, then is answered.
            activity.historySet!!.add(searchContent)
            SpUtils.getInstance().edit()?.putStringSet("SP_SEARCH_HISTORY_SET", activity.historySet!!)?.apply()
            activity.showHistory()
            (activity.presenter as HotSearchPresenter?)?.loadSuggestion(searchContent)
            return true
        }
    }

    class HistorySpanSizeLookup(private val activity: SearchMomentActivity) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // Reads the entry by iteration order, which matches the adapter because showHistory
            // fills it from this same set; the position must be below the set size. For example,
            // "weather" (7 chars) gets 2 spans and "news" gets 1.
            val historySearch = activity.historySet!!.elementAt(position)
            //entries longer than 6 characters take two spans
            return if (historySearch.length > 6) {
                2
            } else {
                1
            }
        }
    }
}
