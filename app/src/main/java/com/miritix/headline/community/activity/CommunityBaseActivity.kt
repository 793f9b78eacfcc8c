/*
 * Base screen for one comment's reply thread. initViews reads the comment from the intent, binds
 * the header and author bar, attaches the eight listeners from the subclass's factory methods, and
 * asks CommentPresenter for the first page of replies. The presenter answers through the
 * CommentDetailsView callbacks, which replace, append or prepend replies in commentList and set
 * the follow state on comment. Picked media and @-mentions come back through onActivityResult. A
 * publish or a local delete sets edited, so that onBackPressed hands the updated comment back to
 * the caller.
 */
package com.miritix.headline.community.activity

import android.content.DialogInterface
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.miritix.headline.R
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.community.adapter.CommentListRvAdapter
import com.miritix.headline.community.adapter.SelectedResHorizontalRvAdapter
import com.miritix.headline.community.bean.CommentListBean
import com.miritix.headline.community.bean.PublishCommentBean
import com.miritix.headline.community.comment.CommentPresenter
import com.miritix.headline.community.common.CommunityUtil
import com.miritix.headline.community.moments.CommentDetailsView
import com.miritix.headline.util.GlideUtil
import com.miritix.headline.util.SoftKeyBoardListener
import com.miritix.headline.widget.CancelFocusDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import java.lang.ref.WeakReference

/**
 * The reply thread's frame: the comment ("EXTRA_NAME"), its replies, the edit bar with picked media
 * and @-mentions. The screen hands over its listeners through the set…Listener() factories.
 */
abstract class CommunityBaseActivity<HK : View.OnClickListener, SC : View.OnClickListener, LM : OnLoadMoreListener,
        RF : OnRefreshListener, EV : SoftKeyBoardListener.OnSoftKeyBoardChangeListener, EC : View.OnClickListener,
        EX : View.OnClickListener, RI : BaseQuickAdapter.OnItemChildClickListener> : BaseActivity(), CommentDetailsView {

    /**
     * Set only in initViews, so any method that reads it earlier throws
     * UninitializedPropertyAccessException; updateFollowStatus and onBackPressed also change it in
     * place.
     */
    lateinit var comment: CommentListBean.Comment
    /**
     * The reply adapter is built on this exact list, and every update changes it in place and then
     * notifies adapter, so it must never be swapped for a new list.
     */
    val commentList = ArrayList<CommentListBean.Comment>()
    lateinit var adapter: CommentListRvAdapter
    /**
     * Holds the picker's result only weakly; the same list is handed to the media adapter, and
     * setPublishedComment clears it after a publish.
     */
    var selectedMediaRef: WeakReference<MutableList<LocalMedia>>? = null
    // 2: text only, 3: with media
    var resourceMode = 2
    // @用户: nickname -> uid
    val mentionMap = HashMap<String, String?>()
    /**
     * Sent with the first secondary-comment request; this class never changes it.
     */
    var pageNumber = 1
    /**
     * The row the delete dialog acts on; DialogDismissListener reads it on dismiss, so it must be
     * set before the dialog is shown.
     */
    var selectedPosition = 0
    /**
     * Becomes true after a publish or a local delete and is never reset, so a single change is
     * enough for onBackPressed to return a result.
     */
    private var edited = false

    /**
     * Each factory is called once, in initViews, and its listener goes onto one view; the type
     * parameters let a subclass return its own listener classes.
     */
    abstract fun setHideKeyboardClickListener(): HK
    abstract fun setSendCommentClickListener(): SC
    abstract fun setLoadMoreListener(): LM
    abstract fun setRefreshListener(): RF
    abstract fun setEditBarVisibilityListener(): EV
    abstract fun setEditBarCloseClickListener(): EC
    abstract fun setEditBarCancelClickListener(): EX
    abstract fun setResourceItemChildClickListener(): RI

    /**
     * Getters, so each access repeats findViewById instead of caching the view.
     */
    private val refreshLayout get() = findViewById<SmartRefreshLayout>(R.id.comment_details_refresh)
    private val authorBar get() = findViewById<View>(R.id.layout_include_title_user_info)

    override fun initViews() {
        // Throws if the extra is missing or of another type, so the caller must put a
        // CommentListBean.Comment under this key.
        comment = intent.getSerializableExtra("EXTRA_NAME") as CommentListBean.Comment
        findViewById<TextView>(R.id.tv_comment_details_title).text = comment.contentData?.text
        findViewById<TextView>(R.id.tv_details_like_count).text = CommunityUtil.formatCount(comment.likeCount)
        // the title bar's author, shown once the comment scrolls away
        comment.user?.let { GlideUtil.loadImageWithPlaceholder(this, it.icon, R.drawable.ic_default_icon, authorBar.findViewById(R.id.img_user_icon)) }
        authorBar.findViewById<TextView>(R.id.tv_user_name).text = comment.user?.name
        authorBar.findViewById<TextView>(R.id.tv_user_publish_time).text = comment.publishTime
        authorBar.findViewById<View>(R.id.tv_follow).setOnClickListener { onFollowButtonClick() }
        // A missing user falls back to status 0 for the button's text and background.
        updateFollowStatus(comment.user?.followStatus ?: 0)
        val recycler = findViewById<android.support.v7.widget.RecyclerView>(R.id.comment_details_recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        adapter = CommentListRvAdapter(commentList)
        recycler.adapter = adapter
        findViewById<View>(R.id.img_select_at).setOnClickListener(setHideKeyboardClickListener())
        findViewById<View>(R.id.tv_publish).setOnClickListener(setSendCommentClickListener())
        refreshLayout.setOnLoadMoreListener(setLoadMoreListener())
        refreshLayout.setOnRefreshListener(setRefreshListener())
        SoftKeyBoardListener.attach(this, setEditBarVisibilityListener())
        findViewById<View>(R.id.img_edit_close).setOnClickListener(setEditBarCloseClickListener())
        findViewById<View>(R.id.tv_edit_cancel).setOnClickListener(setEditBarCancelClickListener())
        (presenter as CommentPresenter?)?.loadSecondaryComments(comment.id!!, pageNumber)
    }

    override fun loadData() {
    }

    fun onSelectVideoClick() = CommunityUtil.openVideoPicker(this)

    fun onSelectPhotoClick() = CommunityUtil.openImagePicker(this)

    // 关注 / 取消关注 留言作者
    fun onFollowButtonClick() {
        // Without a user the click does nothing.
        val user = comment.user ?: return
        (presenter as CommentPresenter?)?.followUser(user.uid, CommunityUtil.getFollowActionType(user.followStatus))
    }

    fun resetResourceMode() {
        resourceMode = 2
    }

    fun markEdited() {
        edited = true
    }

    /**
     * Handles two results. One is the media picker (PictureConfig.CHOOSE_REQUEST). The other is
     * the follow-list pick (request 1002 with result 99). Anything else only reaches super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PictureConfig.CHOOSE_REQUEST && data != null) {
            selectedMediaRef = WeakReference(PictureSelector.obtainMultipleResult(data))
            // An empty pick leaves resourceMode and the media row unchanged.
            if (!selectedMediaRef?.get().isNullOrEmpty()) {
                resourceMode = 3
                val list = findViewById<android.support.v7.widget.RecyclerView>(R.id.recycler_resource_list)
                list.visibility = View.VISIBLE
                list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                val mediaAdapter = SelectedResHorizontalRvAdapter(selectedMediaRef?.get()!!)
                mediaAdapter.onItemChildClickListener = setResourceItemChildClickListener()
                list.adapter = mediaAdapter
            }
        } else if (requestCode == 1002 && resultCode == 99) {
            // Both extras must be present. For example, name x with uid 5 sets mentionMap["x"] =
            // "5" and appends "@x;" to the edit box.
            val name = data?.getStringExtra("USER_FOLLOW_LIST_ITEM_NAME")
            val uid = data?.getStringExtra("USER_FOLLOW_LIST_ITEM_UID")
            if (name != null && uid != null) {
                mentionMap[name] = uid
                findViewById<android.widget.EditText>(R.id.ed_comment_edit).append("@$name;")
            }
        }
    }

    // 返回时带回修改过的留言
    override fun onBackPressed() {
        if (edited) {
            // The count is the size of the loaded list, so it counts only the replies loaded so
            // far; the comment goes back under result code 98.
            comment.commentCount = commentList.size
            setResult(98, Intent().putExtra("COMMENT_DETAILS_CONTENT", comment))
        }
        super.onBackPressed()
    }

    override fun showLoading() {}

    override fun hideLoading() {
        refreshLayout.finishRefresh()
    }

    override fun showLoadMore() {}

    override fun hideLoadMore() {
        refreshLayout.finishLoadMore()
    }

    override fun setComments(data: CommentListBean.Data) {
        commentList.clear()
        commentList.addAll(data.commentList)
        adapter.notifyDataSetChanged()
        // Load-more stays enabled until the server marks the page as the last.
        refreshLayout.setEnableLoadMore(!data.isLast)
    }

    override fun appendComments(data: CommentListBean.Data) {
        commentList.addAll(data.commentList)
        adapter.notifyDataSetChanged()
        refreshLayout.setEnableLoadMore(!data.isLast)
    }

    override fun setPublishedComment(data: PublishCommentBean.Data?) {
        data ?: return
        // The new reply goes in at index 0. The edit box, the media row, the picked list and
        // resourceMode are then reset.
        commentList.add(0, data.comment)
        adapter.notifyDataSetChanged()
        findViewById<android.widget.EditText>(R.id.ed_comment_edit).setText("")
        findViewById<View>(R.id.recycler_resource_list).visibility = View.GONE
        selectedMediaRef?.get()?.clear()
        resetResourceMode()
        markEdited()
    }

    override fun showFollowLoading() {}

    override fun hideFollowLoading() {}

    override fun updateFollowStatus(status: Int) {
        // Stored back on comment.user, so the next onFollowButtonClick takes its action from the
        // new status.
        comment.user?.followStatus = status
        val follow = authorBar.findViewById<TextView>(R.id.tv_follow)
        follow.setText(CommunityUtil.getFollowButtonText(status))
        follow.background = ContextCompat.getDrawable(this, CommunityUtil.getFollowButtonBackground(status))
    }

    // 删除回复
    inner class DialogDismissListener : DialogInterface.OnDismissListener {
        /**
         * The delete request goes out before the login check. The row is removed locally and
         * edited is set only when CommunityUtil.isLoggedIn() is true.
         */
        override fun onDismiss(dialog: DialogInterface?) {
            (presenter as CommentPresenter?)?.deleteComment(commentList[selectedPosition].id!!)
            if (!CommunityUtil.isLoggedIn()) return
            commentList.removeAt(selectedPosition)
            adapter.notifyItemRemoved(selectedPosition)
            markEdited()
        }
    }
}
