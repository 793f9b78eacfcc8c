/*
 * Shows the user's saved videos as a refreshable list that pages with a cursor, and builds the
 * network request itself rather than asking the presenter to do it. load checks connectivity and
 * then calls requestVideoCollection. The presenter's RequestStartConsumer, ResponseConsumer and
 * ErrorConsumer handle the request and route results back through the SavedView callbacks:
 * showFirstPage for type 0 and showMorePages otherwise, along with the loading and empty-view
 * toggles. The fragment-owned videos list is shared with the adapter. lastVideoId and
 * lastPageReached carry the paging state between responses and the load-more listener.
 */
package com.miritix.headline.user.fragment

import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import com.miritix.headline.R
import com.miritix.headline.base.fragment.BaseFragment
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.user.adapter.VideoSavedRvAdapter
import com.miritix.headline.user.presenter.VideoCollectPresenter
import com.miritix.headline.user.view.SavedView
import com.miritix.headline.util.NetworkUtils
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.ToastUtil
import com.miritix.headline.video.activity.VideoDetailActivity
import com.miritix.headline.video.response.VideoData
import com.miritix.headline.video.response.VideoEntity
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.base_refresh_layout.*

class VideoSavedFragment : BaseFragment(), SavedView {

    // This is the same list instance the adapter displays, so it must be changed in place and
    // followed by notifyDataSetChanged.
    private val videos: MutableList<VideoEntity> = ArrayList()
    private lateinit var mAdapter: VideoSavedRvAdapter
    // This cursor is sent as videoId. It is empty for the first page and afterwards holds the id
    // of the oldest video shown.
    private var lastVideoId: String = ""
    // showMorePages sets this flag, and the load-more listener acts on it at its next trigger.
    private var lastPageReached = false

    override fun createPresenter(): BasePresenter<*> {
        return VideoCollectPresenter(requireContext())
    }

    override fun lazyLoad() {
        // An empty cursor with type 0 requests the first page.
        load("", 0)
    }

    // type: 0 = first page, 1 = the page after videoId
    private fun load(videoId: String, type: Int) {
        (presenter as VideoCollectPresenter?)?.let {
            // Without a network, only a toast is shown and the loading callbacks are never
            // triggered.
            if (NetworkUtils.isNetworkAvailable(it.context)) {
                // The request runs on the io scheduler and the consumers run on the main thread,
                // so they can update views. doOnSubscribe passes videoId and type to the
                // presenter's start handler before the request goes out.
                val disposable = ApiRetrofit.INSTANCE.API.requestVideoCollection(
                        RequestParam.requestVideoHistoryParam(videoId),
                        RequestParamsUtil().getRequestParams(it.context))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(it.RequestStartConsumer(videoId, type))
                        .subscribe(it.ResponseConsumer(type), it.ErrorConsumer())
                // The subscription is stored in the presenter's composite so that it can be
                // disposed together with the presenter's other work.
                it.compositeDisposable.add(disposable)
            } else {
                ToastUtil.showNetworkIssueToast()
            }
        }
    }

    override fun hideLoading() {
        mBaseRefreshLayout.finishRefresh()
    }

    override fun showLoading() {
        mBaseRefreshLayout.autoRefreshAnimationOnly()
    }

    // The batch is prepended at index 0. For example, with [a] and a result of [b, c], the list
    // becomes [b, c, a] and the cursor is a's id.
    override fun showFirstPage(result: VideoData) {
        videos.addAll(0, result.videos)
        mAdapter.notifyDataSetChanged()
        mRecyclerView.scrollToPosition(0)
        // The list's last id (the older end, after the prepended batch) is the cursor for load more.
        lastVideoId = videos.last().id
        // If the first page is the only page, the footer is added immediately and paging stops.
        if (result.isLast) {
            addEndFooter()
            mBaseRefreshLayout.setEnableLoadMore(false)
        }
    }

    // Appends the end-of-list item (item type 2) once no more videos can be loaded
    private fun addEndFooter() {
        videos.add(VideoEntity(mType = 2))
        mAdapter.notifyDataSetChanged()
    }

    override fun showLoadMoreLoading() {
        mBaseRefreshLayout.autoLoadMoreAnimationOnly()
    }

    override fun hideLoadMoreLoading() {
        mBaseRefreshLayout.finishLoadMore()
    }

    // The page goes to the bottom, and the cursor moves to the last video of this page. The footer
    // is deferred until the next load-more trigger.
    override fun showMorePages(result: VideoData) {
        if (result.isLast) lastPageReached = true
        videos.addAll(result.videos)
        mAdapter.notifyDataSetChanged()
        lastVideoId = result.videos.last().id
    }

    override fun getLayoutId(): Int = R.layout.base_refresh_layout

    override fun showEmptyView() {
        // Visibility is only changed when it differs from the current value.
        if (mAdapter.emptyView.visibility == View.GONE) {
            mAdapter.emptyView.visibility = View.VISIBLE
        }
    }

    override fun hideEmptyView() {
        if (mAdapter.emptyView.visibility == View.VISIBLE) {
            mAdapter.emptyView.visibility = View.GONE
        }

        // Hiding the empty view also makes sure the refresh layout itself is visible.
        mBaseRefreshLayout.visibility = View.VISIBLE
    }

    // mAdapter is lateinit and is set here, so the show and hide callbacks depend on this method
    // having run first.
    override fun initViews() {
        mBaseRefreshLayout.setEnableRefresh(true)
        mBaseRefreshLayout.setEnableAutoLoadMore(true)
        // This allows load more even when the first page is shorter than the screen.
        mBaseRefreshLayout.setEnableLoadMoreWhenContentNotFull(true)

        mAdapter = VideoSavedRvAdapter(videos)
        mAdapter.setEmptyView(LayoutInflater.from(requireContext()).inflate(R.layout.base_layout_no_data, null))
        mRecyclerView.layoutManager = LinearLayoutManager(requireContext()).apply {
            orientation = RecyclerView.VERTICAL
        }
        mRecyclerView.adapter = mAdapter
        mRecyclerView.addItemDecoration(DividerItemDecoration(requireContext(), RecyclerView.VERTICAL).apply {
            ContextCompat.getDrawable(requireContext(), R.drawable.insert_rv_divider)?.let {
                this.setDrawable(it)

            }
        })
        // Rows whose id is an empty string are ignored on click.
        mAdapter.setOnItemClickListener { _, _, position ->
            if (videos[position].id != "") {
                startActivity(VideoDetailActivity.createIntent(requireContext(), videos[position]))
            }
        }
        mBaseRefreshLayout.setOnLoadMoreListener(OnLoadMoreListener {
            // Once the last page has been seen, the footer is appended and load-more turned off.
            if (lastPageReached) {
                hideLoadMoreLoading()
                addEndFooter()
                mBaseRefreshLayout.setEnableLoadMore(false)
            } else {
                // This requests the page after the current cursor.
                load(lastVideoId, 1)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
