/*
 * Shows one community post (a "moment") passed in through the launching Intent, with a layout that
 * depends on its type: 1 plays a video in a collapsing header, 2 shows plain text, and 3 shows a
 * title over a nine-grid of photos. A two-tab ViewPager below hosts the comment and appreciation
 * lists, and a bottom bar offers like, share and a comment editor that can attach picked media and
 * @-mentions. The activity is the CommunityView of a CommunityPresenter: it sends like, follow and
 * publish requests and receives the loading, follow-status and published callbacks. Local changes
 * to the moment set dataChanged, and on back the changed moment is returned with result code 100.
 * Picker and follow-list results arrive in onActivityResult and set pendingPublish, so onResume
 * reopens the editor.
 */
package com.miritix.headline.community.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import cn.jzvd.Jzvd
import com.miritix.headline.R
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.community.adapter.DetailsVpAdapter
import com.miritix.headline.community.adapter.SelectedResHorizontalRvAdapter
import com.miritix.headline.community.bean.CommentListBean
import com.miritix.headline.community.bean.CommunityPageDataBean
import com.miritix.headline.community.comment.CommunityPresenter
import com.miritix.headline.community.common.CommunityUtil
import com.miritix.headline.community.fragment.comment.CommentListFragment
import com.miritix.headline.community.moments.CommunityView
import com.miritix.headline.config.state.ResultState
import com.miritix.headline.util.DisplayUtil
import com.miritix.headline.util.GlideUtil
import com.miritix.headline.util.KeyboardUtil
import com.miritix.headline.util.SoftKeyBoardListener
import com.miritix.headline.util.SpUtils
import com.miritix.headline.util.ToastUtil
import com.miritix.headline.widget.ShareDialog2
import com.miritix.headline.widget.CancelFocusDialog
import com.miritix.headline.widget.ninegrid.NineGridImageInfo
import com.miritix.headline.widget.ninegrid.preview.NineGridPreviewAdapter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.qmuiteam.qmui.widget.QMUILoadingView
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.activity_moment_details_page.*
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * 动态详情界面
 */
class MomentDetailsActivity : BaseActivity(), TabLayout.OnTabSelectedListener, CommunityView {

    /**
     * Read from the "MOMENT_DETAILS_CONTENT" extra in initViews, and every other method
     * dereferences it, so nothing that touches it may run first. Like, follow and comment-count
     * changes mutate this object in place, and onBackPressed sends it back to the caller.
     */
    private lateinit var moment: CommunityPageDataBean.Moment
    private lateinit var vpAdapter: DetailsVpAdapter
    /**
     * Set by every local change to moment; onBackPressed only puts the moment into the result when
     * this is true.
     */
    private var dataChanged = false
    //标记返回界面时是否重新打开评论输入
    private var pendingPublish = false
    //弱引用所选择的媒体资源(图片 视频)
    private var selectedMediaRef: WeakReference<MutableList<LocalMedia>>? = null

    /**
     * Follow buttons and spinners from the author header; the title-bar copies stay null for video
     * moments because they are only looked up when the type is not 1, which is why all uses go
     * through ?.
     */
    private var followButton: TextView? = null
    private var followBarButton: TextView? = null
    private var loadingView: QMUILoadingView? = null
    private var barLoadingView: QMUILoadingView? = null

    /**
     * Array order fixes the tab indices: 0 is comments and 1 is appreciation, which
     * onActivityResult relies on when it checks currentItem == 0.
     */
    private val tabTitles = arrayOf<Int?>(R.string.community_details_comment, R.string.community_appreciate)
    /**
     * 2 means a text-only comment and 3 a comment with media; it becomes 3 when picked media is
     * non-empty and goes back to 2 after publishing or when the last attachment is removed.
     */
    private var commentType = 2
    //记录@现在选择的用户 <用户昵称,用户uid>
    private val atUserMap = HashMap<String, String>()

    override fun isEventBusEnabled(): Boolean {
        return true
    }

    override fun createPresenter(): CommunityPresenter {
        return CommunityPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_moment_details_page
    }

    /**
     * Runs before super.onStart and calls getMomentType, so moment must already be set. On API
     * 19–21 it uses FLAG_FULLSCREEN, otherwise SYSTEM_UI_FLAG_FULLSCREEN. Both paths clear
     * FLAG_LAYOUT_NO_LIMITS, and the root content child stops fitting system windows so the video
     * header is not padded below the status bar.
     */
    override fun onStart() {
        //视频类型的状态栏全屏
        if (getMomentType() == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            } else {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
                window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            }
            val view = findViewById<View>(android.R.id.content)
            (view as? ViewGroup)?.getChildAt(0)?.fitsSystemWindows = false
        }
        super.onStart()
    }

    override fun loadData() {
    }

    override fun initViews() {
        // The extra is cast to a non-null type, so launching without a serialized moment makes
        // this line throw.
        moment = intent.getSerializableExtra("MOMENT_DETAILS_CONTENT") as CommunityPageDataBean.Moment
        img_back.setOnClickListener { onBackPressed() }

        // Only the keyboard decides which bar is shown: when it opens, the edit bar replaces the
        // bottom bar and the editor takes focus; when it closes, they swap back.
        SoftKeyBoardListener.attach(this, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun onSoftKeyBoardShow() {
                rl_edit_behavior_bar.visibility = View.VISIBLE
                bottom_behavior_bar.visibility = View.GONE
                ed_comment_edit.requestFocus()
                ed_comment_edit.findFocus()
                ed_comment_edit.setTextIsSelectable(true)
            }

            override fun onSoftKeyBoardHide() {
                rl_edit_behavior_bar.visibility = View.GONE
                bottom_behavior_bar.visibility = View.VISIBLE
            }
        })

        //用户信息区域 1
        val userIcon = layout_user_msg.findViewById<CircleImageView>(R.id.img_user_icon)
        val userName = layout_user_msg.findViewById<TextView>(R.id.tv_user_name)
        val userPublishTime = layout_user_msg.findViewById<TextView>(R.id.tv_user_publish_time)
        followButton = layout_user_msg.findViewById(R.id.tv_follow)
        loadingView = layout_user_msg.findViewById(R.id.mLoadingView)

        GlideUtil.loadImageWithPlaceholder(this, moment.authorUser.icon, R.drawable.ic_default_icon, userIcon!!)
        userName.text = moment.authorUser.name
        userPublishTime.text = moment.publishTime

        //标题栏区域 2
        if (getMomentType() != 1) {
            val barUserIcon = layout_user_msg_bar.findViewById<CircleImageView>(R.id.img_user_icon)
            val barUserName = layout_user_msg_bar.findViewById<TextView>(R.id.tv_user_name)
            val barUserPublishTime = layout_user_msg_bar.findViewById<TextView>(R.id.tv_user_publish_time)
            followBarButton = layout_user_msg_bar.findViewById(R.id.tv_follow)
            barLoadingView = layout_user_msg_bar.findViewById(R.id.mLoadingView)

            GlideUtil.loadImageWithPlaceholder(this, moment.authorUser.icon, R.drawable.ic_default_icon, barUserIcon)
            barUserName.text = moment.authorUser.name
            barUserPublishTime.text = moment.publishTime
        }

        //设置FOLLOW 按钮样式
        val uid = moment.authorUser.uid
        // If the cached uid equals the author's uid, the viewer is looking at their own post, so
        // both follow buttons are hidden instead of styled.
        val cacheUid = SpUtils.getInstance().getInt("sp_key_uid")
        if (cacheUid == null || uid != cacheUid) {
            followButton?.background = ContextCompat.getDrawable(this, CommunityUtil.getFollowButtonBackground(moment.authorUser.followStatus))
            followButton?.setText(CommunityUtil.getFollowButtonText(moment.authorUser.followStatus))
            followBarButton?.background = ContextCompat.getDrawable(this, CommunityUtil.getFollowButtonBackground(moment.authorUser.followStatus))
            followBarButton?.setText(CommunityUtil.getFollowButtonText(moment.authorUser.followStatus))
        } else {
            followButton?.visibility = View.GONE
            followBarButton?.visibility = View.GONE
        }

        //关注按钮 点击事件
        followButton?.setOnClickListener {
            followAuthor(this)
        }

        followBarButton?.setOnClickListener {
            followAuthor(this)
        }

        when (getMomentType()) {
            1 -> {                      //视频类型
                details_tool_bar.visibility = View.GONE
                moment_collapsing_tb.visibility = View.VISIBLE
                //  标题处理
                if (TextUtils.isEmpty(moment.title)) {
                    tv_details_title.visibility = View.GONE
                } else {
                    tv_details_title.text = moment.title
                }
                //  视频处理
                val params = moment_videoView.layoutParams
                // The player height comes from CommunityUtil.calcItemWidth with the video's width
                // and height; both must be non-null for a video moment, or !! throws.
                params.height = CommunityUtil.calcItemWidth(moment.width!!, moment.height!!)
                moment_videoView.layoutParams = params
                moment_videoView.setUp(moment.url, "")
                val preview = moment.preview!!
                GlideUtil.loadImage(this, preview, moment_videoView.thumbImageView)
                // Playback starts at once. onPause releases all videos, and onBackPressed lets
                // Jzvd handle back first.
                moment_videoView.startVideo()

                // The collapsing toolbar cannot shrink below this fraction of the screen width, so
                // part of the video stays visible when the header is collapsed.
                moment_collapsing_tb.minimumHeight = (DisplayUtil.getScreenWidth()*0.5675926f).toInt()
            }
            2 -> {                   //纯文字类型
                adjustCollapsingLayout()
                // A text moment puts its body into the title view and hides the image grid.
                tv_details_title.text = moment.content
                details_nine_grid_view.visibility = View.GONE
            }
            3 -> {                    //图文类型
                adjustCollapsingLayout()
                if (TextUtils.isEmpty(moment.title)) {
                    tv_details_title.visibility = View.GONE
                } else {
                    tv_details_title.text = moment.title
                }
                details_nine_grid_view.visibility = View.VISIBLE
                val imageList = ArrayList<NineGridImageInfo>()
                // For image moments photos must be non-null; each photo becomes one grid cell with
                // its thumbnail, original URL and pixel size.
                moment.photos!!.forEach {
                    val info = NineGridImageInfo()
                    info.thumbnailUrl = it.thumbUrl
                    info.originalImageUrl = it.originUrl
                    info.imageViewWidth = it.width
                    info.imageViewHeight = it.height
                    imageList.add(info)
                }
                //单图显示优化
                if (moment.photos!!.size == 1) {
                    // The width is converted to float before dividing, so a 1200×800 photo gives a
                    // ratio of 1.5 rather than the integer 1; the display width is clamped through
                    // clampItemWidth.
                    val ratio = moment.photos!![0].width.toFloat() * 1f / moment.photos!![0].height
                    val width = CommunityUtil.clampItemWidth(moment.photos!![0].width)
                    details_nine_grid_view.setSingleImageWidth(width)
                    details_nine_grid_view.setSingleImageRatio(ratio)
                }
                details_nine_grid_view.adapter = NineGridPreviewAdapter(this, imageList)
            }
            else -> {
            }
        }

        vpAdapter = DetailsVpAdapter(supportFragmentManager)
        // The comment and appreciation pages load by this id, so mid must be non-null.
        vpAdapter.momentId = moment.mid!!
        // The adapter gets its own copy of the title ids, not the activity's array.
        vpAdapter.titleResIds = tabTitles.copyOf()
        details_vp.adapter = vpAdapter
        details_tabLy.setupWithViewPager(details_vp)
        // The TabLayout is wired both to the ViewPager and to this activity, so each tab change
        // also posts a TabSelectedEvent from onTabSelected.
        details_tabLy.addOnTabSelectedListener(this)

        tv_like.visibility = View.GONE
        tv_share.visibility = View.GONE
        tv_details_like_count.visibility = View.VISIBLE
        tv_details_share_count.visibility = View.VISIBLE
        // Both counts must be non-null; they are shown through formatCount, while the generic
        // like/share labels are hidden.
        tv_details_like_count.text = CommunityUtil.formatCount(moment.likeCount!!)
        tv_details_share_count.text = CommunityUtil.formatCount(moment.shareCount!!)
        //初始化是否点赞的状态
        if (moment.isLike) {
            tv_details_like_count.setTextColor(resources.getColor(R.color.mainColor))
            img_like.setImageResource(CommunityUtil.getLikeIcon(true))
        }
        //点赞
        rl_like.setOnClickListener {
            // Toggles the like without waiting for the server: it sends likeMoment(1) to like or
            // likeMoment(0) to unlike, then updates moment and the views. For example, an unliked
            // moment with 9 likes becomes liked with 10 and the count turns mainColor; clicking
            // again sends 0 and sets it back to 9 in color_424242.
            if (CommunityUtil.isLoggedIn()) {
                if (!moment.isLike) {
                    (presenter as CommunityPresenter?)?.likeMoment(1, moment.mid)
                    if (!CommunityUtil.isLoggedIn()) {
                        return@setOnClickListener
                    }
                    moment.isLike = true
                    moment.apply {
                        isLike = true
                        likeCount = likeCount!! + 1
                    }
                    img_like.setImageResource(CommunityUtil.getLikeIcon(moment.isLike))
                    tv_details_like_count.text = CommunityUtil.formatCount(moment.likeCount!!)
                    tv_details_like_count.setTextColor(resources.getColor(R.color.mainColor))
                } else if (moment.isLike) {
                    (presenter as CommunityPresenter?)?.likeMoment(0, moment.mid)
                    if (!CommunityUtil.isLoggedIn()) {
                        return@setOnClickListener
                    }
                    moment.isLike = false
                    moment.apply {
                        isLike = false
                        likeCount = likeCount!! - 1
                    }
                    img_like.setImageResource(CommunityUtil.getLikeIcon(moment.isLike))
                    tv_details_like_count.text = CommunityUtil.formatCount(moment.likeCount!!)
                    tv_details_like_count.setTextColor(resources.getColor(R.color.color_424242))
                }
                // An early return above skips this, so only applied toggles mark the data as
                // changed.
                dataChanged = true
            }
        }

        // The dialog cannot be cancelled by back or by an outside touch; of the listeners set
        // here, only the image one dismisses it.
        ll_share.setOnClickListener {
            val dialogBuilder = ShareDialog2.Builder(this)
            dialogBuilder.layoutRes = R.layout.dialog_bottom_share
            dialogBuilder.cancelable = false
            dialogBuilder.canceledOnTouchOutside = false

            dialogBuilder.setImageListener {
                it.dismiss()
            }.setFacebookListener {
            }.setSecondaryListener {
            }.setThirdListener {
            }.setFourthListener {
            }.setOtherPlatformListener {
            }.build().show()
        }

        tv_behavior_publish.setOnClickListener {
            // Opens or closes the keyboard, and the SoftKeyBoardListener then swaps the bars.
            // onResume triggers this same click after a picker returns.
            KeyboardUtil.toggleKeyboard(this, ed_comment_edit)
        }

        /**
         * 选择视频 图片
         */
        img_select_video.setOnClickListener {
            // The keyboard is hidden before each picker opens; the picked media come back in the
            // PictureConfig.CHOOSE_REQUEST branch of onActivityResult.
            KeyboardUtil.hideKeyboard(ed_comment_edit)
            selectVideo(this)
        }

        img_select_photo.setOnClickListener {
            KeyboardUtil.hideKeyboard(ed_comment_edit)
            selectPhoto(this)
        }

        img_select_at.setOnClickListener {
            KeyboardUtil.hideKeyboard(ed_comment_edit)
            // The chosen user is read back in the 1002 branch of onActivityResult, which needs
            // resultCode 99 and the name and uid extras.
            UserFollowListActivity.startForResult(this)
        }

        // Empty text only shows a hint toast. Otherwise the comment is sent with the current
        // commentType, any media still held by the weak reference (null if none was picked or it
        // has been cleared) and every mention collected in atUserMap. onPublished then resets the
        // editor.
        tv_publish.setOnClickListener {
            val content = ed_comment_edit.text.toString()
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showNormalToastResource(R.string.community_behavior_edit_hint)
                return@setOnClickListener
            }
            if (CommunityUtil.isLoggedIn()) {
                if (selectedMediaRef == null) {
                    (presenter as CommunityPresenter?)?.publishComment(moment.mid!!, commentType, content, null, atUserMap)
                } else {
                    (presenter as CommunityPresenter?)?.publishComment(moment.mid!!, commentType, content, selectedMediaRef?.get(), atUserMap)
                }
                KeyboardUtil.hideKeyboard(ed_comment_edit)
            }
        }

        // For video, the player height follows the collapse: verticalOffset is 0 when expanded and
        // negative while scrolling, so an item width of 600 and an offset of -200 give a 400 px
        // player. For text and image moments, the bar's author info appears once the scroll
        // reaches the toolbar height minus 8dp.
        when (getMomentType()) {
            1 -> {
                val videoSize = moment_videoView.layoutParams
                appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                    videoSize.height = CommunityUtil.getItemWidth() + verticalOffset
                    moment_videoView.layoutParams = videoSize
                })
            }
            3, 2 -> {
                val toolBarHeight = details_tool_bar.layoutParams.height
                appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                    if (Math.abs(verticalOffset) >= toolBarHeight - DisplayUtil.dp2px(8f)) {
                        layout_user_msg_bar.visibility = View.VISIBLE
                    } else {
                        layout_user_msg_bar.visibility = View.GONE
                    }
                })
            }
            else -> {
            }
        }

        // State shared across calls by the key listener and the text watcher: isRemoveAction marks
        // the first step of the two-step mention delete, and substring and off remember the
        // mention that step highlighted.
        var editable = ed_comment_edit.editableText
        var matcher: Matcher? = null
        var isRemoveAction = false
        var substring = ""
        var off = 0

        /**
         * @param action 1:全局match || 0: 单次match
         */
        fun matchAtMentions(s: CharSequence?, action: Int): Matcher {
            // Mode 0 only matches when the whole text, with no line break, ends in "@…;"; group 1
            // is the last mention, so "hi @Ann;" gives "@Ann;". Mode 1 finds each shortest "@…;"
            // in turn. Any other action gives a null pattern and !! throws, but only 0 and 1 are
            // passed.
            val pattern = when (action) {
                0 -> Pattern.compile(".*((@.*?;)$)")
                1 -> Pattern.compile("@.*?;")
                else -> null
            }
            return pattern!!.matcher(s)
        }

        // 删除键: 先高亮末尾的@用户, 再次按下时将其选中
        ed_comment_edit.setOnKeyListener { v, keyCode, event ->
            if (v is EditText && keyCode == KeyEvent.KEYCODE_DEL && event != null && event.action == KeyEvent.ACTION_DOWN) {
                // The first DEL on text ending in a mention paints its background up to, but not
                // including, the ';'; the listener returns false, so the EditText's own delete
                // then removes that ';'. The second DEL selects the same range so the default
                // delete removes the whole mention. For "hi @Ann;" off is 3 and the span covers
                // 3..7, which is "@Ann". On empty text the key is consumed.
                editable = ed_comment_edit.editableText
                matcher = matchAtMentions(editable, 0)
                if (!isRemoveAction && matcher!!.matches()) {
                    substring = matcher!!.group(1)
                    off = editable.indexOf(substring)
                    editable.setSpan(BackgroundColorSpan(resources.getColor(R.color.background_orange)), off, off + substring.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    isRemoveAction = true
                } else if (isRemoveAction) {
                    ed_comment_edit.setSelection(off, off + substring.length - 1)
                    isRemoveAction = false
                } else {
                    if (TextUtils.isEmpty(editable)) {
                        return@setOnKeyListener true
                    }
                    val start = ed_comment_edit.selectionStart
                    editable.delete(start, ed_comment_edit.selectionStart)
                }
            }
            return@setOnKeyListener false
        }

        ed_comment_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // After each edit, every "@…;" in the text is colored blue. s must be a
                // SpannableStringBuilder, or the cast throws.
                matcher = matchAtMentions(s, 1)
                while (matcher!!.find()) {
                    val spannable = s as SpannableStringBuilder
                    spannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.gnt_blue)), matcher!!.start(), matcher!!.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        })
    }




    /**
     * type must be non-null; the values handled here are 1 for video, 2 for text and 3 for
     * image-text.
     */
    private fun getMomentType(): Int {
        return moment.type!!
    }

    /**
     *  调整外布局属性
     */
    private fun adjustCollapsingLayout() {
        // Reads the scroll flags without changing them and sets the same params back on the
        // toolbar, which requests a new layout of it.
        val toolbarLayoutParams = moment_collapsing_tb.layoutParams as AppBarLayout.LayoutParams
        toolbarLayoutParams.getScrollFlags()
        moment_collapsing_tb.layoutParams = toolbarLayoutParams
    }

    /**
     * 图片 视频选择及@用户选择返回
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // While the comment tab is current, a 1003/98 result is passed to the fragment at index
        // currentItem + 1 of the fragment manager's list, if that is a CommentListFragment. The
        // early return keeps super and the branches below from seeing it.
        if (requestCode == 1003 && resultCode == 98) {
            if (supportFragmentManager.fragments.size > 0 && details_vp.currentItem == 0) {
                val fragment = supportFragmentManager.fragments[details_vp.currentItem + 1]
                if (fragment is CommentListFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data)
                    return
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The picked list is held only weakly. When it is non-empty, the comment type becomes
            // 3 and a horizontal strip shows the items. Each child click installs a click listener
            // on that item's close icon, which removes the item and renumbers the rest. When the
            // list becomes empty, the strip is hidden and the type goes back to 2.
            PictureConfig.CHOOSE_REQUEST -> {
                if (data != null) {
                    val localMediaList = PictureSelector.obtainMultipleResult(data)
                    selectedMediaRef = WeakReference(localMediaList)
                    if (selectedMediaRef?.get() != null && selectedMediaRef?.get()!!.isNotEmpty()) {
                        commentType = 3
                        recycler_resource_list.visibility = View.VISIBLE
                        recycler_resource_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                        val adapter = SelectedResHorizontalRvAdapter(selectedMediaRef?.get()!!)
                        recycler_resource_list.adapter = adapter
                        adapter.setOnItemChildClickListener { adapter, _, position ->
                            adapter.getViewByPosition(recycler_resource_list, position, R.id.img_res_selected_close)?.setOnClickListener {
                                selectedMediaRef?.get()!!.removeAt(position)
                                adapter.notifyItemRemoved(position)
                                adapter.notifyItemRangeChanged(position, selectedMediaRef?.get()!!.size)
                                if (selectedMediaRef?.get()!!.isEmpty()) {
                                    recycler_resource_list.visibility = View.GONE
                                    commentType = 2
                                }
                            }
                        }
                    }
                }
                // Set even when data is null, so the editor reopens after a cancelled picker too.
                pendingPublish = true
            }
            // The mention is added to the map under its nickname, so picking the same nickname
            // twice keeps the newer uid. "@name;" is appended at the end whatever the cursor
            // position. setText makes the watcher color it, and the cursor moves past it.
            // pendingPublish is set whatever the resultCode.
            1002 -> {
                if (resultCode == 99) {
                    val followUserName = data?.getStringExtra("USER_FOLLOW_LIST_ITEM_NAME")
                    val followUserUid = data?.getStringExtra("USER_FOLLOW_LIST_ITEM_UID")
                    if (followUserName == null || followUserUid == null) {
                        ToastUtil.showNormalToast("数据异常")
                    } else {
                        atUserMap[followUserName] = followUserUid
                        val text = ed_comment_edit.editableText
                        text.append("@${followUserName};")
                        ed_comment_edit.setText(text)
                        ed_comment_edit.setSelection(text.lastIndex + 1)
                    }
                }
                pendingPublish = true
            }
            else -> {
            }
        }

    }

    /**
     * 点击输入框以外的区域时隐藏软键盘
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN is checked. While the media strip is visible, the check is offset by
        // the strip's measured height and decides on its own. A touch judged to be above the
        // editor hides the keyboard and is consumed, so the views below never receive it.
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (recycler_resource_list.visibility == View.VISIBLE) {
                return if (KeyboardUtil.isTouchAboveEditTextWithOffset(recycler_resource_list.measuredHeight, view, ev)) {
                    KeyboardUtil.hideKeyboard(view as EditText)
                    true
                } else {
                    super.dispatchTouchEvent(ev)
                }
            }
            if (KeyboardUtil.isTouchAboveEditText(view, ev)) {
                KeyboardUtil.hideKeyboard(view as EditText)
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Posts the new tab position on the default EventBus; tab must be non-null.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        val event = ResultState.TabSelectedEvent()
        event.position = tab!!.position
        EventBus.getDefault().post(event)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    /**
     * 返回键 & 左上角返回键
     */
    override fun onBackPressed() {
        // If the video player handles back itself, nothing else happens. Otherwise a changed
        // moment goes back in the launching Intent with result code 100 before the activity
        // finishes.
        if (Jzvd.backPress()) return
        if (dataChanged) {
            intent.putExtra("MOMENT_DETAILS_CONTENT", moment)
            setResult(100, intent)
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Only video moments start a player, so only they release all videos when paused.
        if (getMomentType() == 1) {
            Jzvd.releaseAllVideos()
        }
    }

    override fun onResume() {
        // Checked before super.onResume; simulating the publish-bar click reopens the keyboard
        // after returning from a picker or from the follow list.
        if (pendingPublish) {
            tv_behavior_publish.performClick()
            pendingPublish = false
        }
        super.onResume()
    }

    /**
     * Starts both the header and the title-bar spinners; the bar ones are null for video moments,
     * so nothing happens for them then.
     */
    override fun showLoading() {
        loadingView?.visibility = View.VISIBLE
        barLoadingView?.visibility = View.VISIBLE
        loadingView?.start()
        barLoadingView?.start()
    }

    override fun hideLoading() {
        loadingView?.visibility = View.GONE
        barLoadingView?.visibility = View.GONE
        loadingView?.stop()
        barLoadingView?.stop()
    }

    override fun onRetry() {
    }

    override fun onEmpty() {
    }

    override fun onError() {
    }

    /**
     * Applies a new follow status to both buttons and to the cached author, so the next
     * followAuthor call chooses the opposite action, and the caller gets the change on back.
     */
    override fun updateFollowStatus(newFollowStatus: Int) {
        //更新UI状态
        followButton?.background = ContextCompat.getDrawable(this, CommunityUtil.getFollowButtonBackground(newFollowStatus))
        followButton?.setText(CommunityUtil.getFollowButtonText(newFollowStatus))
        followBarButton?.background = ContextCompat.getDrawable(this, CommunityUtil.getFollowButtonBackground(newFollowStatus))
        followBarButton?.setText(CommunityUtil.getFollowButtonText(newFollowStatus))
        //修改内存中缓存的状态
        moment.authorUser.followStatus = newFollowStatus
        dataChanged = true
    }

    /**
     * Empties the picked list through the weak reference, clears the text, hides the strip and
     * goes back to a text comment. A null commentCount stays null; otherwise it is increased by
     * one.
     */
    override fun onPublished() {
        selectedMediaRef?.get()?.clear()
        ed_comment_edit.setText("")
        recycler_resource_list.visibility = View.GONE
        commentType = 2
        moment.apply {
            commentCount = commentCount?.plus(1)
        }
        dataChanged = true
    }

    /**
     * 评论被忽略 /  隐藏
     */
    override fun onMainEvent(event: ResultState.ResultEvent) {
        // Only IgnoredEvent changes this screen: it lowers the cached comment count by one (null
        // stays null) and marks the moment as changed.
        super.onMainEvent(event)
        if (event is ResultState.IgnoredEvent) {
            moment.commentCount = moment.commentCount?.minus(1)
            dataChanged = true
        }
    }

    override fun onRefresh() {
    }

    override fun onLoadMore() {
    }

    override fun onReload() {
    }

    override fun onCommentLoaded(data: CommentListBean.Data) {
    }

    override fun onCommentDeleted(data: CommentListBean.Data) {
    }

    companion object {
        // 打开图片选择器
        private fun selectPhoto(activity: MomentDetailsActivity) {
            CommunityUtil.openImagePicker(activity)
        }

        //打开视频选择器
        private fun selectVideo(activity: MomentDetailsActivity) {
            CommunityUtil.openVideoPicker(activity)
        }

        /**
         * 关注 / 取消关注
         */
        private fun followAuthor(activity: MomentDetailsActivity) {
            // Action type 2 means unfollow: followUser(uid, 2) is sent when the CancelFocusDialog
            // is dismissed, however it is dismissed. Any other action type sends followUser(uid,
            // 1) at once. The new state reaches the screen through updateFollowStatus.
            if (CommunityUtil.getFollowActionType(activity.moment.authorUser.followStatus) == 2) {
                val cancelFollowDialog = CancelFocusDialog(activity)
                cancelFollowDialog.setDialogDismissListener(DialogInterface.OnDismissListener {
                    (activity.presenter as CommunityPresenter?)?.followUser(activity.moment.authorUser.uid, 2)
                })
                cancelFollowDialog.show()
            } else {
                (activity.presenter as CommunityPresenter?)?.followUser(activity.moment.authorUser.uid, 1)
            }
        }
    }

}
