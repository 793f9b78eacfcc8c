package com.miritix.headline.community.activity

import android.text.TextUtils
import android.view.View
import com.miritix.headline.R
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.community.comment.CommentDetailsPresenter
import com.miritix.headline.community.common.CommunityUtil
import com.miritix.headline.util.KeyboardUtil
import com.miritix.headline.util.SoftKeyBoardListener
import com.miritix.headline.util.ToastUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_comment_details.*

class CommentDetailsActivity : CommunityBaseActivity<CommentDetailsActivity.HideKeyboardClickListener,
        CommentDetailsActivity.SendCommentClickListener,
        CommentDetailsActivity.LoadMoreListener,
        CommentDetailsActivity.RefreshListener,
        CommentDetailsActivity.EditBarVisibilityListener,
        CommentDetailsActivity.EditBarCloseClickListener,
        CommentDetailsActivity.EditBarCancelClickListener,
        CommentDetailsActivity.ResourceItemChildClickListener>(){

    // Id of the comment whose replies are shown; it is used for both loading and publishing
    // replies.
    private var commentId: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_comment_details
    }

    override fun createPresenter(): BasePresenter<*> {
        return CommentDetailsPresenter(this)
    }

    override fun setHideKeyboardClickListener(): HideKeyboardClickListener {
        return HideKeyboardClickListener(this)
    }

    override fun setSendCommentClickListener(): SendCommentClickListener {
        return SendCommentClickListener(this)
    }

    override fun setLoadMoreListener(): LoadMoreListener {
        return LoadMoreListener(this)
    }

    override fun setRefreshListener(): RefreshListener {
        return RefreshListener(this)
    }

    override fun setEditBarVisibilityListener(): EditBarVisibilityListener {
        return EditBarVisibilityListener(this)
    }

    override fun setEditBarCloseClickListener(): EditBarCloseClickListener {
        return EditBarCloseClickListener(this)
    }

    override fun setEditBarCancelClickListener(): EditBarCancelClickListener {
        return EditBarCancelClickListener(this)
    }

    override fun setResourceItemChildClickListener(): ResourceItemChildClickListener {
        return ResourceItemChildClickListener(this)
    }

    class HideKeyboardClickListener(private val activity: CommentDetailsActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            KeyboardUtil.hideKeyboard(activity.ed_comment_edit)
            UserFollowListActivity.start2(activity)
        }
    }

    class SendCommentClickListener(private val activity: CommentDetailsActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            val editText = activity.ed_comment_edit
            val msg: String = editText.text.toString()

            // An empty message stops here with a hint toast, even when media is attached, so
            // nothing is published without text.
            if (TextUtils.isEmpty(msg)) {
                ToastUtil.showNormalToastResource(R.string.community_behavior_edit_hint)
                return
            }
            if (CommunityUtil.checkLoginStatus()) {
                // With no media picked, a null attachment is passed; otherwise the current picked
                // list behind the reference is sent along with the text and mentions.
                if (activity.selectedMediaRef == null) {
                    activity.getPresenter()?.publishSecondaryComment(activity.commentId, activity.resourceMode, msg, null, activity.mentionMap)
                } else {
                    activity.getPresenter()?.publishSecondaryComment(activity.commentId, activity.resourceMode, msg, activity.selectedMediaRef?.get(), activity.mentionMap)

                }
                // The keyboard is hidden only after a publish request is made; if the login check
                // fails, it stays open.
                KeyboardUtil.hideKeyboard(editText)
            }
        }
    }

    class LoadMoreListener(private val activity: CommentDetailsActivity) : OnLoadMoreListener {
        override fun onLoadMore(refreshlayout: RefreshLayout) {
            // The page number is advanced before the request, so the first load-more after a
            // refresh asks for page 2.
            activity.pageNumber++
            activity.getPresenter()?.loadSecondaryComments(activity.commentId, activity.pageNumber)
        }
    }

    class RefreshListener(private val activity: CommentDetailsActivity) : OnRefreshListener {
        override fun onRefresh(refreshlayout: RefreshLayout) {
            // A refresh always restarts from page 1; load-more then counts up from there.
            activity.pageNumber = 1
            activity.getPresenter()?.loadSecondaryComments(activity.commentId, activity.pageNumber)
        }
    }

    class EditBarVisibilityListener(private val activity: CommentDetailsActivity) : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
        override fun onSoftKeyBoardShow() {
            activity.rl_edit_behavior_bar.visibility = View.VISIBLE
            activity.bottom_behavior_bar.visibility = View.GONE
            // When the keyboard shows, the edit bar replaces the bottom bar and the input takes
            // focus so typing goes straight into the comment box.
            activity.ed_comment_edit.requestFocus()
            activity.ed_comment_edit.findFocus()
            activity.ed_comment_edit.setTextIsSelectable(true)
        }

        override fun onSoftKeyBoardHide() {
            activity.rl_edit_behavior_bar.visibility = View.GONE
            activity.bottom_behavior_bar.visibility = View.VISIBLE
        }
    }

    class EditBarCloseClickListener(private val activity: CommentDetailsActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            activity.onFollowButtonClick()
        }
    }

    class EditBarCancelClickListener(private val activity: CommentDetailsActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            activity.onFollowButtonClick()
        }
    }

    class ResourceItemChildClickListener(private val activity: CommentDetailsActivity) : BaseQuickAdapter.OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
            // The close icon of the tapped media item gets its own click listener here, so removal
            // is wired only after the item's child view has been clicked once.
            val viewByPosition = adapter!!.getViewByPosition(activity.recycler_resource_list,
                    position, R.id.img_res_selected_close)
            viewByPosition?.setOnClickListener(ResourceRemoveClickListener(this, position, adapter))
        }

        //resource media remove click listener
        class ResourceRemoveClickListener(private val listener: ResourceItemChildClickListener,
                                          private val position: Int,
                                          private val adapter: BaseQuickAdapter<Any, BaseViewHolder>)
            : View.OnClickListener {
            override fun onClick(v: View?) {
                val activity = listener.activity
                // The item is removed from the picked media list first, then the adapter is told,
                // so the adapter's count matches the list when it rebinds.
                activity.selectedMediaRef?.get()!!.removeAt(position)
                adapter.notifyItemRemoved(position)
                // Rows from the removed position on are rebound so each keeps the right index; for
                // example, removing 1 of 3 items rebinds from position 1 over the 2 that remain.
                adapter.notifyItemRangeChanged(position, activity.selectedMediaRef?.get()!!.size)

                // Once the last media item is gone, the media strip is hidden and the resource
                // mode is reset, so the next send goes out as text only.
                if (activity.selectedMediaRef?.get()!!.isEmpty()) {
                    activity.recycler_resource_list.visibility = View.GONE
                    activity.resetResourceMode()
                }
            }
        }
    }
}
