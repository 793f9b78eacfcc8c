/*
 * Runs the screen for one comment and its replies, with a bottom bar for writing a reply that can
 * carry @-mentions and attached media. The base activity is generic over eight nested listener
 * types, and the set… overrides hand it one instance of each; initViews wires the other views
 * directly. Every nested listener keeps the activity and reads or writes its shared state
 * (comment, commentList, pageNumber, selectedMediaRef, mentionMap, selectedPosition), then calls
 * CommentPresenter for network work. The mention watcher and the delete-key listener share Ref
 * holders created in initViews, so state left by one delete press is read on the next. Like
 * toggles call the presenter first and change local counts and views only when the user is logged
 * in.
 */
package com.miritix.headline.community.activity

import android.text.TextUtils
import android.view.View
import com.miritix.headline.R
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.community.comment.CommentPresenter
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
import android.animation.ValueAnimator
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.miritix.headline.util.DisplayUtil
import com.miritix.headline.widget.CancelFocusDialog
import com.miritix.headline.widget.ShareDialog2
import kotlin.jvm.internal.Ref
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * The eight type arguments are nested classes below; each is built by the matching set… override
 * and returned to the base class.
 */
class CommentDetailsActivity : CommunityBaseActivity<CommentDetailsActivity.HideKeyboardClickListener,
        CommentDetailsActivity.SendCommentClickListener,
        CommentDetailsActivity.LoadMoreListener,
        CommentDetailsActivity.RefreshListener,
        CommentDetailsActivity.EditBarVisibilityListener,
        CommentDetailsActivity.EditBarCloseClickListener,
        CommentDetailsActivity.EditBarCancelClickListener,
        CommentDetailsActivity.ResourceItemChildClickListener>(){

    /**
     * Every presenter call in this file takes its id from here; the !! throws if comment.id is
     * null.
     */
    private val commentId: String
        get() = comment.id!!

    override fun getLayoutId(): Int {
        return R.layout.activity_comment_details
    }

    override fun createPresenter(): BasePresenter<*> {
        return CommentPresenter(this)
    }

    /**
     * The Ref holders created here outlive this call because the listeners keep them; they are how
     * one delete key press passes state to the next.
     */
    override fun initViews() {
        super.initViews()
        val edit = findViewById<EditText>(R.id.ed_comment_edit)
        // Written on every text change by MentionHighlightWatcher and on every delete press by
        // MentionDeleteKeyListener, so it holds whichever scan ran last.
        val matcherRef = Ref.ObjectRef<Matcher?>()
        // Starts as the field's current text; the key listener re-reads the text on each delete
        // press before using it.
        val editableRef = Ref.ObjectRef<Editable>().apply { element = edit.editableText }
        // Starts empty and holds the trailing mention found on a first delete press, so the second
        // press can select the same span.
        val keywordRef = Ref.ObjectRef<String>().apply { element = "" }
        findViewById<View>(R.id.img_back).setOnClickListener(BackClickListener(this))
        findViewById<View>(R.id.img_select_video).setOnClickListener(SelectVideoClickListener(this))
        findViewById<View>(R.id.img_select_photo).setOnClickListener(SelectPhotoClickListener(this))
        edit.addTextChangedListener(MentionHighlightWatcher(this, matcherRef))
        // The fresh BooleanRef starts false (no mention marked yet) and the IntRef starts at 0;
        // both are overwritten when a trailing mention is found.
        edit.setOnKeyListener(MentionDeleteKeyListener(this, editableRef, matcherRef, Ref.BooleanRef(), keywordRef, Ref.IntRef()))
        findViewById<View>(R.id.tv_behavior_publish).setOnClickListener(ShowKeyboardClickListener(this))
        findViewById<View>(R.id.ll_share).setOnClickListener(ShareClickListener(this))
        findViewById<View>(R.id.rl_like).setOnClickListener(LikeClickListener(this))
        // The scroll range is read inside post, once, and stays fixed in the listener even if the
        // bar's height changes later.
        val appBar = findViewById<AppBarLayout>(R.id.app_bar_comment_details)
        // the range is known once the bar is laid out
        appBar.post { appBar.addOnOffsetChangedListener(AppBarOffsetListener(this, appBar.totalScrollRange)) }
        // Handles like and delete taps on rows of the reply list.
        adapter.onItemChildClickListener = ItemChildClickListener(this)
    }

    /**
     * Each set… override returns a new listener bound to this activity.
     */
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
            UserFollowListActivity.startForResult(activity)
        }
    }

    /**
     * Builds a secondary comment from the edit field and hands it to the presenter.
     */
    class SendCommentClickListener(private val activity: CommentDetailsActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            val editText = activity.ed_comment_edit
            val msg: String = editText.text.toString()

            // Text made only of spaces is not empty here and is sent as is.
            if (TextUtils.isEmpty(msg)) {
                ToastUtil.showNormalToastResource(R.string.community_behavior_edit_hint)
                return
            }
            // When the user is not logged in, nothing is sent and the keyboard stays open.
            if (CommunityUtil.isLoggedIn()) {
                // With no media holder, null is passed for media; otherwise the list currently
                // held by selectedMediaRef goes along with the mention map.
                if (activity.selectedMediaRef == null) {
                    (activity.presenter as CommentPresenter?)?.publishSecondaryComment(activity.commentId, activity.resourceMode, msg, null, activity.mentionMap)
                } else {
                    (activity.presenter as CommentPresenter?)?.publishSecondaryComment(activity.commentId, activity.resourceMode, msg, activity.selectedMediaRef?.get(), activity.mentionMap)

                }
                // Runs right after the request is handed to the presenter, not after it finishes.
                KeyboardUtil.hideKeyboard(editText)
            }
        }
    }

    class LoadMoreListener(private val activity: CommentDetailsActivity) : OnLoadMoreListener {
        override fun onLoadMore(refreshlayout: RefreshLayout) {
            // The page number is raised before the request, so after page 1 the next load asks for
            // page 2.
            activity.pageNumber++
            (activity.presenter as CommentPresenter?)?.loadSecondaryComments(activity.commentId, activity.pageNumber)
        }
    }

    class RefreshListener(private val activity: CommentDetailsActivity) : OnRefreshListener {
        override fun onRefresh(refreshlayout: RefreshLayout) {
            // A refresh always starts again from page 1, so the next load-more asks for page 2.
            activity.pageNumber = 1
            (activity.presenter as CommentPresenter?)?.loadSecondaryComments(activity.commentId, activity.pageNumber)
        }
    }

    class EditBarVisibilityListener(private val activity: CommentDetailsActivity) : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
        /**
         * The edit bar replaces the bottom bar while the keyboard is up, and focus moves to the
         * comment field.
         */
        override fun onSoftKeyBoardShow() {
            activity.rl_edit_behavior_bar.visibility = View.VISIBLE
            activity.bottom_behavior_bar.visibility = View.GONE
            activity.ed_comment_edit.requestFocus()
            activity.ed_comment_edit.findFocus()
            activity.ed_comment_edit.setTextIsSelectable(true)
        }

        /**
         * Restores the bottom bar; the text typed so far stays in the field.
         */
        override fun onSoftKeyBoardHide() {
            activity.rl_edit_behavior_bar.visibility = View.GONE
            activity.bottom_behavior_bar.visibility = View.VISIBLE
        }
    }

    /**
     * The close and cancel buttons both route to onFollowButtonClick.
     */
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

    /**
     * Handles child clicks in the attached-media list.
     */
    class ResourceItemChildClickListener(private val activity: CommentDetailsActivity) : BaseQuickAdapter.OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
            // getViewByPosition looks up the close icon of the tapped row; the !! throws if the
            // adapter is null.
            val viewByPosition = adapter!!.getViewByPosition(activity.recycler_resource_list,
                    position, R.id.img_res_selected_close)
            // The remove listener is attached here, on a child click, and keeps the position of
            // that moment; when the row has no view, ?. skips attaching.
            viewByPosition?.setOnClickListener(ResourceRemoveClickListener(this, position, adapter))
        }

        //resource media remove click listener
        class ResourceRemoveClickListener(private val listener: ResourceItemChildClickListener,
                                          private val position: Int,
                                          private val adapter: BaseQuickAdapter<Any, BaseViewHolder>)
            : View.OnClickListener {
            /**
             * Removes one attached media item and keeps the list and the resource mode in step.
             */
            override fun onClick(v: View?) {
                val activity = listener.activity
                // The !! throws if no media holder exists.
                activity.selectedMediaRef?.get()!!.removeAt(position)
                adapter.notifyItemRemoved(position)
                // Rebinding from the removed position to the new size refreshes the rows that
                // shifted up; with 3 items and position 0 removed, the range is (0, 2).
                adapter.notifyItemRangeChanged(position, activity.selectedMediaRef?.get()!!.size)

                // When the last item goes, the list is hidden and resetResourceMode is called.
                if (activity.selectedMediaRef?.get()!!.isEmpty()) {
                    activity.recycler_resource_list.visibility = View.GONE
                    activity.resetResourceMode()
                }
            }
        }
    }

    private class BackClickListener(private val activity:CommentDetailsActivity):View.OnClickListener{
        override fun onClick(v: View?) {
            activity.onBackPressed()
        }
    }

    /**
     * The keyboard is hidden before the picker opens; the photo listener below does the same.
     */
    private class  SelectVideoClickListener(private val activity:CommentDetailsActivity):View.OnClickListener{
        override fun onClick(v: View?) {
            KeyboardUtil.hideKeyboard(activity.findViewById(R.id.ed_comment_edit) as EditText)
            activity.onSelectVideoClick()
        }
    }

    private class SelectPhotoClickListener(private val activity:CommentDetailsActivity):View.OnClickListener{
        override fun onClick(v: View?) {
            KeyboardUtil.hideKeyboard(activity.findViewById(R.id.ed_comment_edit) as EditText)
            activity.onSelectPhotoClick()
        }
    }

    private class MentionHighlightWatcher(private val activity: CommentDetailsActivity,private val matcherRef:Ref.ObjectRef<Matcher?>):TextWatcher{
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            matcherRef.element = CommentDetailsActivity.findMentionMatcher(s, 1)
            while (matcherRef.element!!.find()) {
                val style: ForegroundColorSpan = ForegroundColorSpan(activity.resources.getColor(R.color.gnt_blue))
                // The cast throws ClassCastException if the field's text is not a
                // SpannableStringBuilder.
                val spannable = s as SpannableStringBuilder
                spannable.setSpan(style, matcherRef.element!!.start(), matcherRef.element!!.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    private class MentionDeleteKeyListener(private val activity:CommentDetailsActivity,
                                           private val editableRef:Ref.ObjectRef<Editable>,
                                           private val matcherRef:Ref.ObjectRef<Matcher?>,
                                           private val handledRef:Ref.BooleanRef,
                                           private val keywordRef:Ref.ObjectRef<String>,
                                           private val startRef:Ref.IntRef): View.OnKeyListener {
        /**
         * Handles only DEL key-down on an EditText and works in two presses: the first marks a
         * trailing mention, the next selects it.
         */
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            // Other keys, key-up events and a null event fall through to return false.
            if (v is EditText && keyCode == KeyEvent.KEYCODE_DEL && event != null && event.action == KeyEvent.ACTION_DOWN) {
                editableRef.element = (activity.findViewById(R.id.ed_comment_edit) as EditText).editableText
                // Mode 0 uses matches(), so the whole text must end in "@…;"; as '.' does not
                // match a line break, text with a newline before the mention does not match.
                matcherRef.element = CommentDetailsActivity.findMentionMatcher(editableRef.element, 0)
                if (!handledRef.element) {
                    if (matcherRef.element!!.matches()) {
                        // For "hi @amy;" group 1 is "@amy;", indexOf gives 3, and the span covers
                        // 3 to 7, which is "@amy" without the ';'.
                        keywordRef.element = matcherRef.element!!.group(1)

                        // indexOf returns the first occurrence, so if the same mention appears
                        // earlier in the text, the span and the later selection land on that
                        // earlier copy.
                        startRef.element = editableRef.element.indexOf(keywordRef.element)
                        editableRef.element.setSpan(BackgroundColorSpan(activity.resources.getColor(R.color.background_orange)),
                                startRef.element,
                                startRef.element + keywordRef.element.length - 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        handledRef.element = true

                    } else {
                        // On empty text the press is consumed (true) and nothing else happens.
                        if (TextUtils.isEmpty(editableRef.element)) {
                            return true
                        }
                        // The range runs from selectionStart to selectionStart, so it spans zero
                        // characters.
                        editableRef.element.delete((activity.findViewById(R.id.ed_comment_edit) as EditText).selectionStart,
                                (activity.findViewById(R.id.ed_comment_edit) as EditText).selectionStart)
                    }
                } else {
                    (activity.findViewById(R.id.ed_comment_edit) as EditText)
                            .setSelection(startRef.element, startRef.element + keywordRef.element.length - 1)
                    // Cleared so the next delete press checks the text again from scratch.
                    handledRef.element = false
                }
            }
            // Not consuming the event lets the field run its own handling of the key.
            return false
        }
    }

    /**
     * Opens or closes the keyboard for the comment field, depending on its current state.
     */
    private class ShowKeyboardClickListener(private val activity:CommentDetailsActivity):View.OnClickListener{
        override fun onClick(v: View?) {
            KeyboardUtil.toggleKeyboard(activity, activity.findViewById(R.id.ed_comment_edit) as EditText)
        }
    }

    private class ShareClickListener(private val activity: CommentDetailsActivity):View.OnClickListener{
        override fun onClick(v: View?) {
            // The dialog cannot be closed by back or an outside tap; only the image listener
            // dismisses it, and the other platform callbacks are empty.
            val builder = ShareDialog2.Builder(activity)
            builder.layoutRes = R.layout.dialog_bottom_share
            builder.cancelable = false
            builder.canceledOnTouchOutside = false
            val shareDialogNew = builder
                    .setImageListener { it.dismiss() }
                    .setFourthListener { }
                    .setFacebookListener { }
                    .setOtherPlatformListener { }
                    .setThirdListener { }
                    .setSecondaryListener { }
                    .build()
            shareDialogNew.show()
        }
    }

    /**
     * Likes or unlikes the main comment, only when the network check passes.
     */
    private class LikeClickListener(private val activity: CommentDetailsActivity):View.OnClickListener{
        override fun onClick(v: View?) {
            if (CommunityUtil.checkNetwork()){
                // Not liked sends 1 (like) and liked sends 0 (unlike); a count of 9 turns 10 with
                // the main color, or 8 with the gray color.
                val like = activity.comment.isLike
                if (!like) {
                    (activity.presenter as CommentPresenter?)?.likeComment(1, activity.commentId)
                    // Without a login the request is still sent, but the local state and views
                    // stay as they were.
                    if (!CommunityUtil.isLoggedIn()) return
                    activity.comment.isLike = true
                    activity.comment.likeCount = activity.comment.likeCount+1
                    (activity.findViewById(R.id.img_like) as ImageView).setImageResource(CommunityUtil.getLikeIcon(activity.comment.isLike))
                    (activity.findViewById(R.id.tv_details_like_count) as TextView).text = CommunityUtil.formatCount(activity.comment.likeCount)
                    (activity.findViewById(R.id.tv_details_like_count)as TextView).setTextColor(activity.resources.getColor(R.color.mainColor))
                } else if (like) {
                    (activity.presenter as CommentPresenter?)?.likeComment(0, activity.commentId)
                    if (!CommunityUtil.isLoggedIn()) return
                    activity.comment.isLike = false
                    activity.comment.likeCount = activity.comment.likeCount-1
                    (activity.findViewById(R.id.img_like) as ImageView).setImageResource(CommunityUtil.getLikeIcon(activity.comment.isLike))
                    (activity.findViewById(R.id.tv_details_like_count) as TextView).text = CommunityUtil.formatCount(activity.comment.likeCount)
                    (activity.findViewById(R.id.tv_details_like_count)as TextView).setTextColor(activity.resources.getColor(R.color.color_424242))
                }
                // Reached only when logged in, since both branches return early otherwise.
                activity.markEdited()
            }
        }
    }

    /**
     * Swaps the centered title for the user info once the app bar is nearly collapsed.
     */
    private class AppBarOffsetListener(private val activity:CommentDetailsActivity,private val scrollRange:Int) : AppBarLayout.OnOffsetChangedListener{
        override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
            // The swap starts 8dp before full collapse: with a range of 600px and 8dp at 24px, any
            // offset from -576 on shows the user info.
            if (Math.abs(verticalOffset)>= scrollRange-DisplayUtil.dp2px(8f)){
                (activity.findViewById(R.id.tv_comment_details_title) as TextView).alpha = 0f
                activity.findViewById<View>(R.id.layout_include_title_user_info).visibility =  View.VISIBLE
            }else{
                (activity.findViewById(R.id.tv_comment_details_title) as TextView).alpha = 1f
                activity.findViewById<View>(R.id.layout_include_title_user_info).visibility = View.GONE
            }
        }
    }

    /**
     * Handles like and delete taps on rows of the reply list.
     */
    private class ItemChildClickListener(private val activity:CommentDetailsActivity):BaseQuickAdapter.OnItemChildClickListener{
        override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View, position:Int) {
            // Recorded for every tapped child, including ids not handled in the when below.
            activity.selectedPosition =position
            when(view.id){
                R.id.img_like_action,R.id.tv_like_count->{
                    // The as ImageView and as TextView casts throw if the row's view is not bound.
                    var imgView: ImageView = adapter?.getViewByPosition(activity.findViewById(R.id.comment_details_recycler) as RecyclerView,
                            position, R.id.img_like_action) as ImageView
                    var textView: TextView =adapter!!.getViewByPosition(activity.findViewById(R.id.comment_details_recycler) as RecyclerView,
                            position, R.id.tv_like_count) as TextView
                    // A liked row is unliked: the presenter gets 0, and with a login the count
                    // drops by one and turns gray.
                    if (activity.commentList.get(position).isLike) {
                        (activity.presenter as CommentPresenter?)?.likeComment(0,activity.commentList.get(position).id!!)
                        if (!CommunityUtil.isLoggedIn()) return
                        activity.commentList.get(position).isLike =false
                        activity.commentList.get(position).likeCount = activity.commentList.get(position).likeCount-1
                        textView.text = CommunityUtil.formatCount(activity.commentList.get(position).likeCount)
                        textView.setTextColor(activity.resources.getColor(R.color.color_424242))
                        imgView.setImageResource(CommunityUtil.getLikeIcon(activity.commentList.get(position).isLike))
                    } else {
                        if (!activity.commentList.get(position).isLike){
                            (activity.presenter as CommentPresenter?)?.likeComment(1,activity.commentList.get(position).id!!)
                            if (!CommunityUtil.isLoggedIn()) return
                            // With a login, the static icon and count hide while the Lottie view
                            // plays; they come back when the animated fraction reaches 1.
                            val lottie_like_anim = adapter.getViewByPosition(
                                    activity.findViewById(R.id.comment_details_recycler) as RecyclerView,
                                    position, R.id.lottie_like_anim) as LottieAnimationView
                            imgView.visibility=View.INVISIBLE
                            textView.visibility = View.INVISIBLE
                            lottie_like_anim.visibility = View.VISIBLE
                            lottie_like_anim.playAnimation()
                            // A new update listener is added on each like tap of this row.
                            lottie_like_anim.addAnimatorUpdateListener(ValueAnimator.AnimatorUpdateListener {
                                if (it.animatedFraction == 1f) {
                                    imgView.setVisibility(View.VISIBLE)
                                    textView.visibility = View.VISIBLE
                                    lottie_like_anim.visibility = View.INVISIBLE
                                }
                            })
                            // The liked state and count change at once, before the animation ends.
                            activity.commentList.get(position).isLike = true
                            activity.commentList.get(position).likeCount = activity.commentList.get(position).likeCount+1
                            textView.text = CommunityUtil.formatCount(activity.commentList.get(position).likeCount)
                            textView.setTextColor(activity.resources.getColor(R.color.mainColor))
                            imgView.setImageResource(CommunityUtil.getLikeIcon(activity.commentList.get(position).isLike))
                        }
                    }
                }
                R.id.img_delete->{
                    // Asks to confirm the delete; what happens on dismiss is left to the
                    // activity's DialogDismissListener, which can read selectedPosition set above.
                    val dialog = CancelFocusDialog(activity)
                    val message = activity.resources.getString(R.string.common_is_delete)
                    dialog.setContent(message)
                    val cancel = activity.resources.getString(R.string.common_cancel)
                    dialog.setCancelText(cancel)
                    dialog.setDialogDismissListener(activity.DialogDismissListener())
                    dialog.show()
                }
            }
        }



    }

    companion object {
        /**
         * @param action 1: every "@name;" (find) || 0: the "@name;" at the very end (matches)
         */
        fun findMentionMatcher(s: CharSequence?, action: Int): Matcher {
            // Null input is scanned as an empty string. In mode 0 the greedy ".*" makes group 1
            // the last mention, so "@a;b @c;" gives "@c;"; the other mode's lazy pattern ends each
            // match at the first ';', finding "@a;" and then "@c;".
            val pattern = if (action == 0) Pattern.compile(".*((@.*?;)$)") else Pattern.compile("@.*?;")
            return pattern.matcher(s ?: "")
        }
    }
}
