/*
 * Shows a paged list of users the current user follows, with a search overlay, and returns the
 * picked user's name and uid to the caller with result code 99. initViews wires the refresh layout
 * and adapter and asks the presenter for page 1. The presenter answers through onFollowListLoaded
 * or onMoreFollowsLoaded, which fill followList, track loadedCount and turn load-more off after
 * the last page. The search overlay is inflated from a ViewStub on the first tap and wired once.
 * Its text changes query the presenter, and the results land in searchContent.
 */
package com.miritix.headline.community.activity

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.community.adapter.UserFollowToAtRvAdapter
import com.miritix.headline.community.bean.FollowInfoBean
import com.miritix.headline.community.bean.UserFollowBean
import com.miritix.headline.community.comment.UserFollowPresenter
import com.miritix.headline.community.moments.UserFollowView
import com.miritix.headline.util.DisplayUtil
import com.miritix.headline.util.KeyboardUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_user_follow_list.*

/**
 * description: 关注用户列表页，可搜索，选中用户后返回其名称和 uid
 */

class UserFollowListActivity : BaseActivity(), TextWatcher,
        View.OnTouchListener, UserFollowView {

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    // An empty field hides the results and drops the clear icon. Any other text sends a search on
    // every change and shows the clear icon at the end. setBounds is needed because
    // setCompoundDrawables draws with the bounds already set.
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (TextUtils.isEmpty(s)) {
            searchRecycler?.visibility = View.GONE
            mSearchEdt?.setCompoundDrawables(null, null, null, null)
            return
        }
        presenter?.let {
            (presenter as UserFollowPresenter)
                    .loadSearchFollow(s.toString())
        }
        val drawable = resources.getDrawable(R.drawable.ic_search_cancel)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        mSearchEdt?.setCompoundDrawables(null, null, drawable, null)
    }

    // Index 2 of compoundDrawables is the right-hand drawable. A release counts as a clear tap
    // past width minus icon width minus twice the right padding. With width 600, icon 40 and
    // padding 20, the cut is 520, so a tap at x 530 clears. Returning false lets the EditText
    // still handle the touch.
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event?.action!! == MotionEvent.ACTION_UP) {
            val drawableEnd = mSearchEdt!!.compoundDrawables[2]
            if (drawableEnd != null && drawableEnd.isVisible) {
                val x = event.x
                val width = mSearchEdt?.width!!
                val drawWidth = width - drawableEnd.bounds.width()
                if (x > drawWidth - mSearchEdt!!.paddingRight * 2) {
                    mSearchEdt?.setText("")
                    mSearchEdt?.setCompoundDrawables(null, null, null, null)
                }
            }
        }
        return false
    }

    // Replaces the whole list, so loadedCount restarts at this page's size.
    override fun onFollowListLoaded(data: UserFollowBean.Data) {
        followList.clear()
        followList.addAll(data.list)
        adapter.notifyDataSetChanged()
        loadedCount = 0
        loadedCount += data.list.size
        updateLoadMoreState(data.isLast)
    }

    // New rows are inserted after the old ones. With 20 loaded and 10 more, positions 20 to 29 are
    // inserted and loadedCount becomes 30.
    override fun onMoreFollowsLoaded(data: UserFollowBean.Data) {
        followList.addAll(data.list)
        adapter.notifyItemRangeInserted(loadedCount, data.list.size)
        loadedCount += data.list.size
        updateLoadMoreState(data.isLast)
    }

    // The first call uses an 800 ms, 0.5 drag-rate animation, and later calls use 1000 ms and 1.4.
    // The cast fails if img_refresh does not hold an AnimationDrawable.
    override fun showRefreshing() {
        if (firstRefresh) {
            refreshLayout.autoRefresh(0, 800, 0.5f, true)
            firstRefresh = false
        } else {
            refreshLayout.autoRefresh(0, 1000, 1.4f, true)
        }
        val refreshImg = findViewById<ImageView>(R.id.img_refresh)
        (refreshImg.drawable as AnimationDrawable).start()
    }

    // Finishes the header 1500 ms later. The safe call inside the lambda guards the delayed run.
    override fun finishRefreshDelayed() {
        refreshLayout.postDelayed({ refreshLayout?.finishRefresh() },
                1500)
    }

    override fun showLoadingMore() {
        val loadingMoreImg = findViewById<ImageView>(R.id.img_loading_more)
        (loadingMoreImg.drawable as AnimationDrawable).start()
        refreshLayout.autoLoadMoreAnimationOnly()
    }

    override fun finishLoadMore() {
        refreshLayout.finishLoadMore()
    }

    // Appends a bean with null fields and 0 after the last page. Clicking it puts null name and
    // uid into the result.
    private fun addEmptyItem() {
        followList.add(FollowInfoBean(null, null, 0))
        adapter.notifyDataSetChanged()
    }

    // Changes visibility only when the empty view is GONE. hideEmptyView is its mirror.
    override fun showEmptyView() {
        adapter.emptyView.let {
            if (it.visibility == View.GONE) {
                it.visibility = View.VISIBLE
            }
        }
    }

    override fun hideEmptyView() {
        adapter.emptyView.let {
            if (it.visibility == View.VISIBLE) {
                it.visibility = View.GONE
            }
        }
    }

    // The last page disables load-more and appends the placeholder row. Otherwise load-more is
    // enabled again.
    private fun updateLoadMoreState(isLast: Boolean) {
        when {
            isLast -> {
                refreshLayout.setEnableLoadMore(false)
                addEmptyItem()
            }
            !isLast -> {
                refreshLayout.setEnableLoadMore(true)
            }
        }
    }

    // An empty result only hides the list, so the previous searchContent stays in memory.
    override fun onSearchFollowLoaded(result: List<FollowInfoBean>) {
        if (!result.isEmpty()) {
            searchRecycler?.visibility = View.VISIBLE
            searchContent.clear()
            searchContent.addAll(result)
            searchAdapter?.notifyDataSetChanged()
        } else {
            searchRecycler?.visibility = View.GONE
        }
    }

    // The adapter gets this same list in initViews, so changing it and then notifying updates the
    // screen.
    private val followList = mutableListOf<FollowInfoBean>()
    lateinit var adapter: BaseQuickAdapter<*, *>
    // Number of rows from loaded pages, used as the insert start for the next page.
    private var loadedCount = 0

    // Reset to 1 on refresh and incremented before each load-more request.
    private var page = 1
    private var firstRefresh = true

    override fun createPresenter() = UserFollowPresenter(this)
    override fun getLayoutId() = R.layout.activity_user_follow_list

    // Null until the first search tap inflates the ViewStub. After that it is only shown or
    // hidden.
    private var mSearchMaskView: View? = null

    // Assigned only in initSearchLayout, together with the search adapter that shares it.
    lateinit var searchContent: MutableList<FollowInfoBean>

    private var searchAdapter: BaseQuickAdapter<*, *>? = null

    private var searchRecycler: android.support.v7.widget.RecyclerView? = null

    private var searchLayoutManager: LinearLayoutManager? = null

    private var mSearchEdt: EditText? = null
    // Receives the tip view's on-screen x and y. Only index 1 is used.
    private var searchLocation = IntArray(2)
    // Stays -1 until the search overlay is first opened.
    private var searchOffset = -1

    private class BackClickListener(private val activity: UserFollowListActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            activity.finish()
        }
    }

    // The first tap inflates the stub and wires it, and later taps just show it again. Either way
    // the field gets focus and the keyboard is toggled.
    private class SearchClickListener(private val activity: UserFollowListActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (activity.mSearchMaskView == null) {
                activity.mSearchMaskView = activity.findViewById<ViewStub>(R.id.view_stub_layout_search).inflate()
                activity.initSearchLayout()
            } else {
                activity.mSearchMaskView?.visibility = View.VISIBLE
            }
            activity.mSearchEdt?.requestFocus()
            KeyboardUtil.toggleKeyboard(activity, activity.mSearchEdt)

            activity.findViewById<TextView>(R.id.tv_tip).getLocationOnScreen(activity.searchLocation)
            // searchOffset is the tip's screen y, minus the status bar height and the search bar
            // height. The app bar is offset by it here, and the close and mask listeners offset it
            // back by the negative of this value. It is recomputed on every open.
            activity.searchOffset = activity.searchLocation[1] - DisplayUtil.getStatusBarHeight(activity) -
                    activity.resources.getDimensionPixelSize(R.dimen.view_stub_search_height)
            activity.findViewById<AppBarLayout>(R.id.app_bar_user_follow).offsetTopAndBottom(activity.searchOffset)

        }
    }

    // Hides the overlay and keyboard and moves the app bar back by the offset applied on open.
    // MaskClickListener does the same for taps outside.
    private class CloseSearchClickListener(private val activity: UserFollowListActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            activity.mSearchMaskView?.visibility = View.GONE
            KeyboardUtil.hideKeyboard(activity.mSearchEdt)
            activity.findViewById<AppBarLayout>(R.id.app_bar_user_follow)
                .offsetTopAndBottom(-activity.searchOffset)
        }
    }

    private class MaskClickListener(private val activity: UserFollowListActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            activity.mSearchMaskView?.visibility = View.GONE
            KeyboardUtil.hideKeyboard(activity.mSearchEdt)
            activity.findViewById<AppBarLayout>(R.id.app_bar_user_follow)
                    .offsetTopAndBottom(-activity.searchOffset)
        }
    }

    // Writes the picked result into the activity's own launching intent and returns it with code
    // 99. The keyboard is hidden first because the search field still has focus.
    private class SearchItemClickListener(private val activity: UserFollowListActivity) : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
            activity.run {
                intent.putExtra("USER_FOLLOW_LIST_ITEM_NAME",
                    searchContent[position].user?.name)
                intent.putExtra("USER_FOLLOW_LIST_ITEM_UID",
                    searchContent[position].user?.uid?.toString())
                setResult(99, intent)
                KeyboardUtil.hideKeyboard(mSearchEdt)
                finish()
            }
        }
    }

    // Same result as search, but indexed into followList, the main list.
    private class ItemClickListener(private val activity: UserFollowListActivity) : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
            activity.run {
                intent.putExtra("USER_FOLLOW_LIST_ITEM_NAME",
                    followList[position].user?.name)
                intent.putExtra("USER_FOLLOW_LIST_ITEM_UID",
                    followList[position].user?.uid?.toString())
                setResult(99, intent)
                finish()
            }
        }
    }

    // Bumps page before asking for it, so page 1 is followed by 2, then 3.
    private class LoadMoreListener(private val activity: UserFollowListActivity) : OnLoadMoreListener {
        override fun onLoadMore(it: RefreshLayout) {
            activity.run {
                page++
                (activity.presenter as UserFollowPresenter?)?.loadFollowList(page)
            }
        }
    }

    // Page 1 goes through onFollowListLoaded, which replaces the list instead of appending.
    private class RefreshListener(private val activity:UserFollowListActivity) : OnRefreshListener {
        override fun onRefresh(it: RefreshLayout) {
            activity.run {
                page = 1
                (presenter as UserFollowPresenter?)?.loadFollowList(page)
            }
        }
    }

    // Load-more is allowed even when the list does not fill the screen. The first request for page
    // 1 is sent here, before the refresh and load-more listeners are attached.
    override fun initViews() {
        refreshLayout
            .setEnableRefresh(true)
        refreshLayout.setEnableAutoLoadMore(true)
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true)
        recyclerview.layoutManager = LinearLayoutManager(this)
        adapter = UserFollowToAtRvAdapter(followList)
        recyclerview.adapter = adapter
        // The no-data layout is inflated with no parent, and the adapter shows it through
        // showEmptyView and hideEmptyView.
        adapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.base_layout_no_data, null))
        adapter.setOnItemClickListener(ItemClickListener(this))
        img_close.setOnClickListener(BackClickListener(this))
        rl_follow_search.setOnClickListener(SearchClickListener(this))

        presenter?.let {
            (presenter as UserFollowPresenter)
                .loadFollowList(page)
        }

        refreshLayout.setOnLoadMoreListener(LoadMoreListener(this))

        refreshLayout.setOnRefreshListener(RefreshListener(this))
    }

    // Left empty because the first page is requested in initViews.
    override fun loadData() {

    }

    // Must run only after the ViewStub has been inflated, since every view is looked up under
    // inflated_search_layout. The activity itself serves as the text watcher and the touch
    // listener for the clear icon.
    private fun initSearchLayout() {
        val searchLayout = findViewById<ViewGroup>(R.id.inflated_search_layout)
        val btSearchCancel = searchLayout.findViewById<TextView>(R.id.bt_search_cancel)
        val maskView = searchLayout.findViewById<View>(R.id.mask_view)
        mSearchEdt = searchLayout.findViewById(R.id.et_view_stub_search)
        searchRecycler = searchLayout.findViewById(R.id.search_recycler)

        mSearchEdt?.addTextChangedListener(this)
        mSearchEdt?.setCompoundDrawables(null, null, null, null)
        mSearchEdt?.setOnTouchListener(this)

        btSearchCancel.setOnClickListener(CloseSearchClickListener(this))
        maskView.setOnClickListener(MaskClickListener(this))

        searchContent = mutableListOf()

        searchLayoutManager = LinearLayoutManager(this)
        searchRecycler?.layoutManager = searchLayoutManager
        searchAdapter = UserFollowToAtRvAdapter(searchContent)
        searchRecycler?.adapter = searchAdapter
        searchAdapter?.setOnItemClickListener(SearchItemClickListener(this))
    }

    companion object {
        /**
         * Starts the list with request code 1002. A pick comes back with result code 99 and the
         * name and uid extras.
         */
        fun startForResult(context: Activity) {
            context.run {
                val intent = Intent(this, UserFollowListActivity::class.java)
                startActivityForResult(intent, 1002)
            }
        }
    }
}
