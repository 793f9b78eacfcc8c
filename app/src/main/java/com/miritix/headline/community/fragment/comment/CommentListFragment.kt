/*
 * Shows a paged list of comments for one moment and keeps them in a local list that the adapter
 * renders directly. initViews reads the moment id from the arguments, sets up the refresh layout,
 * adapter and click handlers, and requests page 1; each load-more request asks for the next page.
 * The presenter answers through the CommunityView callbacks, which change `comments`, notify the
 * adapter and toggle the loading and empty views. Likes and deletes change the list on the spot
 * after their request is sent, and clickedPosition ties a tap to the later dialog dismissal or
 * detail-screen result.
 */
package com.miritix.headline.community.fragment.comment

import android.animation.ValueAnimator
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.miritix.headline.R
import com.miritix.headline.base.fragment.BaseFragment
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.community.activity.CommentDetailsActivity
import com.miritix.headline.community.adapter.CommentListRvAdapter
import com.miritix.headline.community.bean.CommentListBean
import com.miritix.headline.community.comment.CommentPresenter2
import com.miritix.headline.community.common.CommunityUtil
import com.miritix.headline.community.moments.CommunityView
import com.miritix.headline.config.state.ResultState
import com.miritix.headline.util.LogUtil
import com.miritix.headline.widget.CancelFocusDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import kotlinx.android.synthetic.main.base_refresh_layout.*

class CommentListFragment: BaseFragment(), CommunityView {
    override fun onMainEvent(event: ResultState.ResultEvent) {
        super.onMainEvent(event)
        if (event is ResultState.TabSelectedEvent ) {
            // Selecting the tab at position 0 reloads the first page of comments.
            if (event.position == 0) {
                commentPresenter?.loadCommentList(momentId, 1)
            }
        } else if (event is ResultState.CommentLoaded) {
            // A newly posted comment goes on top. When it is now the only item, the list was empty
            // before, so a full refresh is used instead of a single insert and the adapter can
            // leave its empty-view state.
            comments.add(0, event.comment)
            if (comments.size == 1) {
                mAdapter.notifyDataSetChanged()
            } else {
                mAdapter.notifyItemInserted(0)
            }
        }
    }

    override fun useEventBus() = true

    override fun onReload() {
    }

    override fun onNetworkError() {
    }

    // Stays null until initViews reads it from the arguments, and is passed unchanged to every
    // loadCommentList call.
    var momentId: String? = null
    lateinit var mAdapter: BaseQuickAdapter<*, *>
    // Counts comments received from the server since the last first page; comments added on top or
    // deleted later are not reflected in it.
    private var loadedCount: Int = 0
    // Adapter position of the last tapped row or child view. DeleteDismissListener and
    // onActivityResult read it later, so both assume the list has not shifted since the tap.
    private var clickedPosition: Int = 0
    private var isFirstLoad = true

    override fun lazyLoad() {
    }

    override fun getLayoutId(): Int {
        return R.layout.base_refresh_layout
    }

    // Last requested page number. It is raised before each load-more request and set back to 1 by
    // showFirstPage and when the last page arrives.
    private var page = 1
    private var comments: MutableList<CommentListBean.Comment> = ArrayList()

    override fun createPresenter(): BasePresenter<*> {
        // Throws if the fragment is not attached to a context when the presenter is created.
        return CommentPresenter2(this.context!!)
    }

    private val commentPresenter: CommentPresenter2?
        get() = presenter as CommentPresenter2?

    override fun initViews() {
        // The key must match the one written by getInstance.
        momentId = arguments?.getString("COMMENT_LIST_DETAIL_MOMENT_ID")
        mBaseRefreshLayout.setEnableRefresh(true)
        mBaseRefreshLayout.setEnableAutoLoadMore(true)
        // Lets load-more fire even when a short first page does not fill the screen.
        mBaseRefreshLayout.setEnableLoadMoreWhenContentNotFull(true)

        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = CommentListRvAdapter(comments)
        mRecyclerView.adapter = mAdapter
        // The adapter shows this view while `comments` is empty; showEmptyView and hideEmptyView
        // change only its visibility.
        mAdapter.emptyView = LayoutInflater.from(context).inflate(R.layout.base_layout_no_data, null)
        mAdapter.setOnItemClickListener { _, _, position ->
            // 先记录position, 回显留言详情时使用
            clickedPosition = position

            // The adapter renders `comments` itself, so the click position indexes this list
            // directly.
            val target = comments[position]
            val intent = Intent(activity, CommentDetailsActivity::class.java)
            intent.putExtra("EXTRA_NAME", target)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // The detail screen is started from the activity with request code 1003, so
            // onActivityResult below sees the result only if the hosting activity passes it on.
            activity?.startActivityForResult(intent, 1003)
        }
        mAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            // 先记录position, 删除留言的回调中要用到
            clickedPosition = position

            when(view.id) {
                R.id.img_delete -> {
                    val cancelFocusDialog = CancelFocusDialog(context!!)
                    cancelFocusDialog.setContent(resources.getString(R.string.common_is_delete))
                    cancelFocusDialog.setCancelText(resources.getString(R.string.common_cancel))
                    // The delete request is sent from the dismiss listener, not from a button
                    // handler.
                    cancelFocusDialog.setDialogDismissListener(
                        DeleteDismissListener())

                    cancelFocusDialog.show()
                }
                R.id.img_like_action, R.id.tv_like_count ->
                run {
                    // Both views are looked up in the tapped row so the like state can be changed
                    // in place without rebinding the row.
                    val iv_like = adapter?.getViewByPosition(mRecyclerView, position, R.id.img_like_action) as ImageView
                    val tv_like_count = adapter.getViewByPosition(mRecyclerView, position, R.id.tv_like_count) as TextView

                    if (!CommunityUtil.checkNetwork())
                        return@run
                    // Toggles the like state. For a liked comment with 5 likes, request 0 is sent
                    // and the row shows 4 in grey. Otherwise request 1 is sent, the animation
                    // plays and the count goes up by one.
                    val isLike = comments[position].isLike

                    if (isLike) {
                        // The request goes out before the login check; the list and row change
                        // only for a logged-in user.
                        commentPresenter?.likeComment(0, comments[position].id!!)
                        // 未登录时不允许点赞/取消点赞
                        if (!CommunityUtil.isLoggedIn())
                            return@run
                        comments[position].isLike = false
                        comments[position].likeCount -= 1
                        tv_like_count.text = CommunityUtil.formatCount(comments[position].likeCount)
                        tv_like_count.setTextColor(resources.getColor(R.color.color_424242))
                        iv_like.setImageResource(CommunityUtil.getLikeIcon(comments[position].isLike))
                    } else {
                        commentPresenter?.likeComment(1, comments[position].id!!)
                        // 未登录时不允许点赞/取消点赞
                        if (!CommunityUtil.isLoggedIn())
                            return@run
                        // While the animation plays, the icon and count are hidden. The update
                        // listener shows them again once the animated fraction reaches 1.0.
                        val lottie_like_anim = adapter.getViewByPosition(mRecyclerView, position, R.id.lottie_like_anim) as LottieAnimationView
                        iv_like.visibility = View.INVISIBLE
                        tv_like_count.visibility = View.INVISIBLE
                        lottie_like_anim.visibility = View.VISIBLE
                        lottie_like_anim.playAnimation()
                        lottie_like_anim.addAnimatorUpdateListener(ValueAnimator.AnimatorUpdateListener {
                            if (it.animatedFraction == 1.0f) {
                                iv_like.visibility = View.VISIBLE
                                tv_like_count.visibility = View.VISIBLE
                                lottie_like_anim.visibility = View.INVISIBLE
                            }
                        })
                        // The local state changes at once, without waiting for the presenter's
                        // result.
                        comments[position].isLike = true
                        comments[position].likeCount += 1
                        tv_like_count.text = CommunityUtil.formatCount(comments[position].likeCount)
                        tv_like_count.setTextColor(resources.getColor(R.color.mainColor))
                        iv_like.setImageResource(CommunityUtil.getLikeIcon(comments[position].isLike))
                    }
                }
            }
        }

        // Initial request for page 1; the presenter's answer arrives through showFirstPage.
        commentPresenter?.loadCommentList(momentId, 1)

        mBaseRefreshLayout.setOnLoadMoreListener(OnLoadMoreListener {
            // The page is raised before the request, so after the first page the first load-more
            // asks for page 2.
            page++
            commentPresenter?.loadCommentList(momentId, page)
        })
    }

    override fun showFirstPage(data: CommentListBean.Data) {
        // Runs before the list is replaced. A last page turns load-more off and resets page to 1.
        updateLoadMoreState(data.isLast)
        comments.clear()
        comments.addAll(data.commentList)
        mAdapter.notifyDataSetChanged()
        // A first page replaces everything, so page and loadedCount restart at this page and later
        // pages are inserted after it.
        page = 1
        loadedCount = 0
        loadedCount += data.commentList.size
    }

    // Appends one more page and reports the inserted range. When the page is the last one, it then
    // adds a blank Comment with likeCount 0 and refreshes the whole list, so that entry counts in
    // size and positions.
    override fun showNextPage(data: CommentListBean.Data) {
        comments.addAll(data.commentList)
        // The page lands at the list's end, which comments added on top or deleted have moved
        // since loadedCount was counted.
        mAdapter.notifyItemRangeInserted(comments.size - data.commentList.size, data.commentList.size)
        loadedCount += data.commentList.size
        updateLoadMoreState(data.isLast)
        if (data.isLast) {
            comments.add(CommentListBean.Comment().apply { likeCount = 0 })
            mAdapter.notifyDataSetChanged()
        }
    }

    // A last page turns load-more off and sets page back to 1; any other page turns load-more on.
    private fun updateLoadMoreState(isLast: Boolean) {
        if (isLast) {
            mBaseRefreshLayout.setEnableLoadMore(false)
            page = 1
        } else if (!isLast) {
            mBaseRefreshLayout.setEnableLoadMore(true)
        }
    }

    override fun showLoadingMore() {
        // Plays the footer animation only; the request itself is made by the presenter.
        mBaseRefreshLayout.autoLoadMoreAnimationOnly()
    }

    override fun finishLoadMore() {
        mBaseRefreshLayout.finishLoadMore()
    }

    // Clears the no-more-data state, then plays only the refresh animation. isFirstLoad is cleared
    // on the first call, and both branches play the same animation.
    override fun showRefreshing() {
        mBaseRefreshLayout.setNoMoreData(false)
        // 页面首次加载完毕时关闭刷新
        if (isFirstLoad) {
            mBaseRefreshLayout.autoRefreshAnimationOnly()
            isFirstLoad = false
        } else {
            mBaseRefreshLayout.autoRefreshAnimationOnly()
        }
    }

    override fun finishRefreshDelayed() {
        // Ends the refresh animation after a 1500 ms delay.
        mBaseRefreshLayout.finishRefresh(1500)
    }

    // Besides showing the empty view, this treats the result as the last page: load-more is turned
    // off and page is reset.
    override fun showEmptyView() {
        if (mAdapter.emptyView.visibility == View.GONE)
            mAdapter.emptyView.visibility = View.VISIBLE
        updateLoadMoreState(true)
    }

    override fun hideEmptyView() {
        if (mAdapter.emptyView.visibility == View.VISIBLE)
            mAdapter.emptyView.visibility = View.GONE
    }

    // Accepts only request code 1003 with result code 98 and a non-null Comment extra, then puts
    // that comment at the position tapped before the detail screen opened.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 用留言详情页面返回的留言更新列表
        val target = data?.getSerializableExtra("COMMENT_DETAILS_CONTENT") as CommentListBean.Comment?
        LogUtil.logMessage("CommentListFragment: onActivityResult() ---> $target")
        if (requestCode == 1003 && resultCode == 98 && target != null) {
            comments[clickedPosition] = target
            mAdapter.notifyItemChanged(clickedPosition)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPageChanged(position: Int) {
    }

    override fun onDestroy() {
        super.onDestroy()
    }
    inner class DeleteDismissListener : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
            // Deletes the comment at the last tapped position. The request is sent before the
            // login check, and the row is removed locally only for a logged-in user.
            commentPresenter?.deleteComment(comments[clickedPosition].id!!)

            // 未登录时不允许删除留言
            if (!CommunityUtil.isLoggedIn())
                return
            // The item is removed only while the list is not empty, but the removal notice is sent
            // in either case.
            if (comments.size > 0)
                comments.removeAt(clickedPosition)
            mAdapter.notifyItemRemoved(clickedPosition)
        }

    }

    companion object {
        /**
         * Stores the moment id under the key that initViews reads back.
         */
        fun getInstance(momentId: String): CommentListFragment {
            val fragment = CommentListFragment()
            fragment.arguments = android.os.Bundle().apply { putString("COMMENT_LIST_DETAIL_MOMENT_ID", momentId) }
            return fragment
        }
    }
}
