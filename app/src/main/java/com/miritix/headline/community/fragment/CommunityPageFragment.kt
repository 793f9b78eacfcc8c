/*
 * Shows one tab of a community feed of moments in a pull-to-refresh list, keeping the `moments`
 * list, its adapter and a paging cursor in step. A refresh pull goes through loadPage to the
 * presenter's loadTab, while a load-more pull builds a tab-specific request here from the last
 * shown moment's mid. The presenter answers through the MomentListView callbacks, which replace,
 * append, show or remove moments and end the refresh or load-more animation. Taps on a row open a
 * details screen whose returned moment replaces that row; taps on child views open an options
 * popup, a share dialog or toggle a like. Two flags, refreshing and loadingMore, decide whether a
 * new pull is ignored.
 */
package com.miritix.headline.community.fragment

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.animation.ValueAnimator
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import cn.jzvd.Jzvd
import com.airbnb.lottie.LottieAnimationView
import com.miritix.headline.R
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.base.fragment.BaseFragment
import com.miritix.headline.community.adapter.CommunityPageRvAdapter
import com.miritix.headline.community.bean.CommunityPageDataBean
import com.miritix.headline.community.comment.CommunityPagePresenter
import com.miritix.headline.community.common.CommunityUtil
import com.miritix.headline.community.activity.MomentDetailsActivity
import com.miritix.headline.community.activity.WriteReportActivity
import com.miritix.headline.community.moments.MomentListView
import com.miritix.headline.config.state.ResultState
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.invite.dialog.ShareBottomDialog
import com.miritix.headline.util.DisplayUtil
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.widget.JZRecyclerScrollAutoPlayListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.base_refresh_layout.*
import retrofit2.Response
import java.util.ArrayList

open class CommunityPageFragment : BaseFragment(), MomentListView {

    /**
     * -1 means no tab type has been set; loadPage and loadMore both return at once in that case.
     * In loadMore, 1 to 4 pick the recommend, video, photo and text requests.
     */
    protected var pageType = -1
    // The subclasses set their tab type under this name.
    protected var tabId: Int
        get() = pageType
        set(value) { pageType = value }
    /**
     * Holds the mid of the last moment in the most recent non-empty page; replaceMoments resets it
     * to null for an empty page.
     */
    private var mLastDataId: String? = null

    /**
     * lateinit, so initViews must run before any item click or onActivityResult reaches the
     * adapter.
     */
    private lateinit var mAdapter: BaseQuickAdapter<*, *>

    /**
     * The list size after the last change, used by appendMoments as the insert start: with 20 rows
     * shown, appending 10 notifies an insert at 20 of 10 items, and the count becomes 30.
     */
    private var mItemCount: Int = 0
    private var refreshing = false
    private var loadingMore = false
    private var autoPlayListener: JZRecyclerScrollAutoPlayListener? = null
    /**
     * Row opened in the details screen; it stays -1 until a row is tapped.
     */
    private var openedPosition = -1

    /**
     * The same list instance is handed to the adapter in initViews, so changing it here and then
     * notifying the adapter is what updates the rows.
     */
    private var moments: MutableList<CommunityPageDataBean.Moment> = ArrayList()

    override fun onMainEvent(event: ResultState.ResultEvent) {
        super.onMainEvent(event)
        when {
            // The event's message is used as a moment mid and its code as that moment's position;
            // removeMoment drops the row only if the two still match.
            event is ResultState.FailureEvent -> removeMoment(event.message, event.code)
            // A repeat tap on the community tab reloads the current tab from the start (a page with no tab type yet loads nothing).
            event is ResultState.CommunityTabReselectedEvent -> loadPage()
        }
    }

    /**
     * 加载页面数据
     */
    fun loadPage() {
        if (pageType == -1) return
        (presenter as CommunityPagePresenter?)?.loadTab(pageType)
    }

    override fun getLayoutId(): Int {
        return R.layout.base_refresh_layout
    }

    override fun initViews() {
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = CommunityPageRvAdapter(moments)
        mRecyclerView.adapter = mAdapter
        // The listener keeps a reference to this fragment so its private helpers can be reached
        // from the nested class.
        mAdapter.onItemChildClickListener = ItemChildClickListener(this@CommunityPageFragment)
        // 点击动态打开详情, 返回时带回改动过的动态
        mAdapter.setOnItemClickListener { _, _, position ->
            openedPosition = position
            // Request code 100 and the extra key are the ones onActivityResult checks when the
            // details screen returns.
            startActivityForResult(Intent(context, MomentDetailsActivity::class.java).putExtra("MOMENT_DETAILS_CONTENT", moments[position]), 100)
        }
        // Refresh pulls go to loadPage, load-more pulls to loadMore, each gated by one of the two
        // flags.
        mBaseRefreshLayout.setOnRefreshListener(RefreshListener(this))
        mBaseRefreshLayout.setOnLoadMoreListener(LoadMoreListener(this))
    }

    override fun lazyLoad() {
        // loadArguments runs before loadData; both do nothing here and are meant to be overridden.
        loadArguments()
        loadData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Null when no intent came back or the extra is missing, which makes the check below skip
        // the update.
        val moment = data?.getSerializableExtra("MOMENT_DETAILS_CONTENT") as CommunityPageDataBean.Moment?
        if (requestCode == 100 && resultCode == 100 && moment != null && openedPosition in moments.indices) {
            // The index is checked against the current list because a refresh may have replaced or
            // shortened it while the details screen was open.
            moments[openedPosition] = moment
            mAdapter.notifyItemChanged(openedPosition)
        }
    }

    open fun loadArguments() {
    }

    open fun loadData() {
    }

    fun onPageShown() {
        // Does nothing until initAutoPlay has created the scroll listener.
        startAutoPlay()
    }

    override fun showLoading() {
    }

    /**
     * Starts the first row's video when that row is attached and has view type 1, and on detach
     * releases all videos when the detached row holds the URL now playing, unless playback is
     * fullscreen.
     */
    fun setChildAttachListener() {
        mRecyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener{

            override fun onChildViewAttachedToWindow(view: View) {
                val holderPos = mRecyclerView.getChildAdapterPosition(view)
                if (holderPos == 0) {
                    val holder = mRecyclerView.getChildViewHolder(view)
                    if (holder.itemViewType == 1){
                        val videoView = view.findViewById<Jzvd>(R.id.videoView)
                        // A type-1 row is expected to contain a videoView.
                        videoView.startVideo()
                    }
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) {
                val videoView = view.findViewById<Jzvd>(R.id.videoView)
                // Compares the row's data source with the globally current player's URL, so only
                // the row that is playing triggers a release.
                if (videoView != null && videoView.jzDataSource?.containsTheUrl(Jzvd.CURRENT_JZVD?.jzDataSource?.currentUrl) == true) {
                    val jzvd = Jzvd.CURRENT_JZVD
                    if (jzvd != null && jzvd.screen != Jzvd.SCREEN_FULLSCREEN) {
                        Jzvd.releaseAllVideos()
                    }
                }
            }

        })
    }

    fun initAutoPlay() {
        // Must run before startAutoPlay or onPageShown have any effect.
        autoPlayListener = JZRecyclerScrollAutoPlayListener()
        autoPlayListener?.let { mRecyclerView.addOnScrollListener(it) }
    }

    fun startAutoPlay() {
        autoPlayListener?.playVisibleVideo(mRecyclerView, JZRecyclerScrollAutoPlayListener.AutoPlayTag.TAG_AUTO_PLAY_VIDEO)
    }

    override fun createPresenter(): BasePresenter<*> {
        // Requires the fragment to be attached, since context is forced non-null.
        return CommunityPagePresenter(context!!)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Dims the whole activity window while the options popup is open: showMoreMenu sets 0.5 and
     * DismissListener restores 1.0.
     */
    private fun setWindowAlpha(alpha: Float) {
        val window: Window? = activity?.window
        val layoutParams: WindowManager.LayoutParams? = window?.attributes
        layoutParams?.alpha = alpha
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.attributes = layoutParams
    }

    override fun onRefreshComplete() {
        // Ends the refresh header after a 400 ms delay and clears the flag that blocks refresh
        // pulls.
        mBaseRefreshLayout.finishRefresh(400)
        loadingMore = false
    }

    override fun onRefreshStart() {
        // Shows the refresh header animation only, without calling the refresh listener, and sets
        // the flag that makes LoadMoreListener drop pulls.
        mBaseRefreshLayout.autoRefresh(400, 300, 1.0f, true)
        refreshing = true
    }

    override fun showError() {
        // The false marks the refresh as failed; clearing refreshing lets the next load-more pull
        // through.
        mBaseRefreshLayout.finishRefresh(400, false)
        refreshing = false
    }

    override fun showEmpty() {
        mNoDataRelativeLayout.visibility = View.VISIBLE
    }

    /**
     * Adds the page to the end and redraws every row rather than just the new ones.
     */
    override fun showMoments(momentsList: List<CommunityPageDataBean.Moment>) {
        moments.addAll(momentsList)
        mRecyclerView.adapter?.notifyDataSetChanged()
        // mLastDataId is the cursor loadMore uses for the next request (null, the first page, while
        // nothing is shown).
        mLastDataId = momentsList.lastOrNull()?.mid ?: mLastDataId
        mItemCount = moments.size
    }

    /**
     * Replaces the whole list rather than adding to it, then sets the cursor to this page's end
     * (null for an empty page) and the count.
     */
    override fun replaceMoments(momentsList: List<CommunityPageDataBean.Moment>) {
        moments.clear()
        moments.addAll(momentsList)
        // Scrolls to the top before redrawing so the new first page starts at its first moment.
        mRecyclerView.scrollToPosition(0)
        mRecyclerView.adapter?.notifyDataSetChanged()
        mLastDataId = momentsList.lastOrNull()?.mid
        mItemCount = moments.size
    }

    override fun appendMoments(momentsList: List<CommunityPageDataBean.Moment>) {
        moments.addAll(momentsList)
        mRecyclerView.adapter?.notifyItemRangeInserted(mItemCount, momentsList.size)
        // momentsList must not be empty here, since last() throws on an empty list.
        mLastDataId = momentsList.last().mid
        mItemCount = moments.size
    }

    override fun hideLoading() {
        mBaseRefreshLayout.finishLoadMore()
        // The load more has ended, so the next one may start.
        refreshing = false
    }

    override fun removeMoment(mid: String?, position: Int?) {
        // position must be non-null and within the list whenever the list is non-empty; the mid
        // check skips removal when a different moment now sits at that position.
        if (moments.size == 0 || !TextUtils.equals(moments[position!!].mid, mid)) return
        moments.removeAt(position)
        mRecyclerView.adapter?.notifyItemRemoved(position)
        mItemCount = moments.size
    }

    override fun useEventBus(): Boolean {
        // Registers for events so onMainEvent receives failure and tab-reselect events.
        return true
    }

    /**
     * item子控件点击事件
     */
    private class ItemChildClickListener(private val fragment: CommunityPageFragment) : BaseQuickAdapter.OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
            when (view.id) {
                // i is the adapter position of the tapped row, passed on as the row the menu acts
                // on.
                R.id.img_drop_down -> fragment.showMoreMenu(fragment, view, i) // 更多选项
                R.id.img_share -> {   // 分享
                    // The item is assumed to be a Moment; no dialog opens when it has no share
                    // URL.
                    val shareUrl = (adapter.getItem(i) as CommunityPageDataBean.Moment).shareUrl
                    shareUrl?.let { ShareBottomDialog(fragment.requireActivity(), it, 2).show() }
                }
                R.id.rl_like -> fragment.toggleLike(fragment, adapter, i) // 点赞
            }
        }
    }

    /**
     * 更多选项
     */
    private fun showMoreMenu(fragment: CommunityPageFragment, view: View, position: Int) {
        val layoutInflater: LayoutInflater = LayoutInflater.from(fragment.context)
        val popView: View = layoutInflater.inflate(R.layout.dialog_drop_behavier, null)


        val width: Int = CommunityUtil.getPreviewWidth()
        // The true makes the popup focusable, so it takes touches and a tap outside dismisses it.
        val popupWindow = PopupWindow(popView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.animationStyle = R.style.DialogIOSAnimation  //设置动画
        popupWindow.setBackgroundDrawable(null)
        popupWindow.isOutsideTouchable = true//允许响应外部触摸事件
        popupWindow.isTouchable = true
        fragment.setWindowAlpha(0.5f)

        val report = popView.findViewById<TextView>(R.id.tv_report)
        // Each tv_shield row (not interested, block, content repeat) carries its action in its tag.
        val rows = popView as ViewGroup
        for (k in 0 until rows.childCount) {
            // Only direct TextView children are scanned; other children are skipped.
            val shield = rows.getChildAt(k) as? TextView ?: continue
            if (shield.id == R.id.tv_shield) shield.setOnClickListener(ShieldClickListener(fragment, shield, position, popupWindow))
        }
        report?.setOnClickListener(ReportClickListener(fragment, position, popupWindow))


        val location = IntArray(2)
        val popLocation = IntArray(2)
        view.getLocationInWindow(location)//获得view的位置
        val viewHeight = view.height
        var popHeight = 0
        // Measuring with unspecified sizes gives the popup's natural height before it is shown.
        popView.measure(0, 0)//必须测量否则无法获取
        popHeight = popView.measuredHeight
        popLocation[0] = (DisplayUtil.getScreenWidth() * 0.010666667f).toInt()//水平偏移为屏幕宽度的约1.07%
        // Shows above the tapped view when the space below is too small: with a 1920 px screen,
        // the view at y 1500 and 60 px tall, a 400 px popup and 50 dp as 150 px, 1920 - 1500 - 400
        // - 150 = -130 is below 60, so y = 1500 - 400 - 30 = 1070 at 10 dp = 30 px.
        if (DisplayUtil.getScreenHeight() - location[1] - popHeight - DisplayUtil.dp2px(50f) < viewHeight) {
            popLocation[1] = location[1] - popHeight - DisplayUtil.dp2px(10f)//弹出菜单位于点击区域上方
        } else {
            popLocation[1] = location[1] + viewHeight + DisplayUtil.dp2px(10f)//弹出菜单位于点击区域下方
        }
        popupWindow.showAtLocation(view, Gravity.TOP, popLocation[0], popLocation[1])
        // Restores full window opacity however the popup closes.
        popupWindow.setOnDismissListener(DismissListener(fragment))
    }

    private fun dismissPopup(popupWindow: PopupWindow) {
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        }
    }

    /**
     * 点赞
     */
    private fun toggleLike(fragment: CommunityPageFragment, adapter: BaseQuickAdapter<*, *>, i: Int) {
        // The like views are looked up in the visible row at position i.
        val likeIcon = adapter.getViewByPosition(fragment.mRecyclerView, i, R.id.img_like) as ImageView
        val likeCountText = adapter.getViewByPosition(fragment.mRecyclerView, i, R.id.tv_like_num) as TextView
        // Without a login, nothing is sent and nothing changes on screen.
        if (!CommunityUtil.isLoggedIn()) return
        if (!fragment.moments[i].isLike) { // 未点赞
            (fragment.presenter as CommunityPagePresenter?)?.likeMoment(1, fragment.moments[i].mid)
            if (CommunityUtil.checkNetwork()) {
                val anim = adapter.getViewByPosition(fragment.mRecyclerView, i, R.id.lottie_like_anim) as LottieAnimationView
                likeIcon.visibility = View.INVISIBLE
                likeCountText.visibility = View.INVISIBLE
                anim.visibility = View.VISIBLE
                // The icon and count are hidden while the animation plays; LikeAnimationListener
                // shows them again at the end.
                anim.playAnimation()
                anim.addAnimatorUpdateListener(LikeAnimationListener(likeIcon, likeCountText, anim))
                fragment.moments[i].isLike = true
                // likeCount must be non-null; a count of 9 becomes 10 and is shown through
                // formatCount.
                fragment.moments[i].likeCount = fragment.moments[i].likeCount!! + 1
                likeCountText.text = CommunityUtil.formatCount(fragment.moments[i].likeCount!!)
                likeCountText.setTextColor(fragment.resources.getColor(R.color.mainColor))
                likeIcon.setImageResource(CommunityUtil.getLikeIcon(fragment.moments[i].isLike))
            }
        } else { // 已点赞
            (fragment.presenter as CommunityPagePresenter?)?.likeMoment(0, fragment.moments[i].mid)
            if (CommunityUtil.checkNetwork()) {
                fragment.moments[i].isLike = false
                // Unliking lowers the count by one and restores the grey text colour without any
                // animation.
                fragment.moments[i].likeCount = fragment.moments[i].likeCount!! - 1
                likeCountText.text = CommunityUtil.formatCount(fragment.moments[i].likeCount!!)
                likeCountText.setTextColor(fragment.resources.getColor(R.color.color_424242))
                likeIcon.setImageResource(CommunityUtil.getLikeIcon(fragment.moments[i].isLike))
            }
        }
    }

    /**
     * Brings back the like icon and count and hides the animation once the animated fraction
     * reaches exactly 1.0.
     */
    private class LikeAnimationListener(private val likeIcon: ImageView,
                                        private val likeCountText: TextView,
                                        private val anim: LottieAnimationView) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            if (animation.animatedFraction == 1.0f) {
                likeIcon.visibility = View.VISIBLE
                likeCountText.visibility = View.VISIBLE
                anim.visibility = View.INVISIBLE
            }
        }
    }

    private class DismissListener(private val fragment: CommunityPageFragment) : PopupWindow.OnDismissListener {
        override fun onDismiss() {
            fragment.setWindowAlpha(1.0f)
        }
    }

    /**
     * Sends the tapped row's tag as the action, together with the moment's mid and position, then
     * closes the popup.
     */
    private class ShieldClickListener(private val fragment: CommunityPageFragment,
                                      private val shield: TextView,
                                      private val position: Int,
                                      private val popupWindow: PopupWindow) : View.OnClickListener {

        override fun onClick(v: View?) {
            (fragment.presenter as CommunityPagePresenter?)?.handleFeedAction(shield.tag.toString(), fragment.moments[position].mid, position, null, null)
            fragment.dismissPopup(popupWindow)
        }
    }

    private class ReportClickListener(private val fragment: CommunityPageFragment,
                                      private val position: Int,
                                      private val popupWindow: PopupWindow) : View.OnClickListener {

        override fun onClick(v: View?) {
            // Needs the activity and the moment's type and mid to be non-null; the position goes
            // along to the report screen.
            WriteReportActivity.startActivity(fragment.activity!!, fragment.moments[position].type!!, fragment.moments[position].mid!!, position)
            fragment.dismissPopup(popupWindow)
        }
    }

    private class LoadMoreListener(private val fragment: CommunityPageFragment) : OnLoadMoreListener {
        override fun onLoadMore(refreshLayout: RefreshLayout) {
            // Pulls are dropped while a request started through loadMore is still flagged as
            // running.
            if (fragment.refreshing) return
            fragment.loadMore(fragment)
        }
    }

    /**
     * 按最后一条数据的id加载更多数据
     */
    private fun loadMore(fragment: CommunityPageFragment) {
        // Nothing is requested without a tab type or a presenter.
        if (fragment.pageType == -1) return
        val presenter = fragment.presenter as CommunityPagePresenter? ?: return
        // mLastDataId is set by the show/append methods; while no page has been shown it is null,
        // which asks for the first page.
        val lastDataId = fragment.mLastDataId
        // All four tabs build their body with the same parameter helper and the same cursor; only
        // the endpoint differs.
        val observable: Observable<Response<CommunityPageDataBean>>? = when (fragment.pageType) {
            // 推荐
            1 -> ApiRetrofit.INSTANCE.API.requestRecommendTabData(RequestParam.requestRecommendTabDataParam(lastDataId), RequestParamsUtil().getRequestParams(presenter.context))

            // 视频
            2 -> ApiRetrofit.INSTANCE.API.requestVideoTabData(RequestParam.requestRecommendTabDataParam(lastDataId), RequestParamsUtil().getRequestParams(presenter.context))

            // 图片
            3 -> ApiRetrofit.INSTANCE.API.requestPhotoTabData(RequestParam.requestRecommendTabDataParam(lastDataId), RequestParamsUtil().getRequestParams(presenter.context))

            // 文字
            4 -> ApiRetrofit.INSTANCE.API.requestTextTabData(RequestParam.requestRecommendTabDataParam(lastDataId), RequestParamsUtil().getRequestParams(presenter.context))
            else -> null
        }
        // This sets refreshing before the request starts, so LoadMoreListener ignores further pulls
        // until showError clears the flag.
        presenter.view?.onRefreshStart()
        // Runs the request on the IO scheduler and delivers it on the main thread; the start
        // consumer receives the cursor, and results and errors go to the presenter's load-more
        // consumers.
        val disposable = observable?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doOnSubscribe(CommunityPagePresenter.LoadMoreStartConsumer(presenter, lastDataId))
                ?.subscribe(CommunityPagePresenter.LoadMoreConsumer(presenter), CommunityPagePresenter.LoadMoreErrorConsumer(presenter))

        // Adding it to the presenter's composite lets the request be disposed along with the
        // presenter's other subscriptions.
        presenter.compositeDisposable.add(disposable!!)
    }

    private class RefreshListener(private val fragment: CommunityPageFragment) : OnRefreshListener {
        override fun onRefresh(refreshLayout: RefreshLayout) {
            // loadingMore is cleared by onRefreshComplete; while it is set, refresh pulls are
            // ignored.
            if (fragment.loadingMore) return
            // A refresh reloads the tab from its first page through the presenter.
            fragment.loadPage()
        }
    }

}
