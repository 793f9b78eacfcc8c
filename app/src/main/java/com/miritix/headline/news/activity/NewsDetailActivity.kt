/*
 * Shows one news article and runs its reading reward. The id, title and subtitle come from intent
 * extras, and loadData asks NewsActionPresenter for the detail. The presenter answers through the
 * NewsDetailView callbacks: showDetail renders the HTML in a WebView created at runtime, fills the
 * recommendation list with native ads mixed in, and starts a reward countdown when one is due. The
 * reward is requested only once two things have both happened: the countdown has finished
 * (rewardReady) and the page has been scrolled down to the recommendation header (rewardOpened).
 * Whichever of the two happens last calls requestReward, and that call gets through. onPause and
 * onResume stop and restart the countdown, and the collect button flips a local flag that
 * showCollectResult later reads.
 */
package com.miritix.headline.news.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import com.miritix.headline.R
import com.miritix.headline.ad.banner.manager.BannerAdManager
import com.miritix.headline.ad.adhelper.nativeAd.singletonHelper.SingletonGLNativeADHelper as NativeADLoader
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.news.adapter.NewsRecommendRvAdapter
import com.miritix.headline.news.guide.NewsHongBaoGuideDialog
import com.miritix.headline.news.presenter.NewsActionPresenter
import com.miritix.headline.news.response.NewsDetailResponse
import com.miritix.headline.news.view.NewsDetailView
import com.miritix.headline.news.viewModel.NewsRecommendVM
import com.miritix.headline.util.HtmlImageStyler
import com.miritix.headline.util.DisplayUtil
import com.miritix.headline.util.LogUtil
import com.miritix.headline.util.SpUtils
import com.miritix.headline.util.ToastUtil
import com.miritix.headline.widget.VerticallScrollView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.webview.QMUIWebView
import kotlinx.android.synthetic.main.activity_news_detail.*

/**
 * 新闻资讯 ：新闻阅读页
 */
class NewsDetailActivity : BaseActivity(), NewsDetailView {
    companion object Navigator {
        /**
         * The extra keys must match the ones the lazy properties read. FLAG_ACTIVITY_CLEAR_TOP
         * clears the activities above an existing instance of this screen, so opening a
         * recommendation from here does not keep stacking detail pages.
         */
        fun createIntent(context: Context, newsId: String, title: String, subTitle: String): Intent {
            return Intent(context, NewsDetailActivity::class.java)
                    .putExtra("newsId", newsId)
                    .putExtra("title", title)
                    .putExtra("subTitle", subTitle)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    // Stays null when no countdown is due. cancelRewardTimer sets it back to null, so cancelling
    // twice does nothing.
    private var rewardTimer: CountDownTimer? = null
    private val mTitle: String by lazy { intent.getStringExtra("title") }
    private val mSubTitle: String by lazy { intent.getStringExtra("subTitle") }
    private val mNewsId: String by lazy { intent.getStringExtra("newsId") }
    // Set by onPause and cleared by onResume. The timer's onTick reads it to decide whether to
    // stop.
    private var paused = false
    // Set to true when the countdown finishes and reset by requestReward once the request is sent,
    // so each countdown can lead to at most one reward request.
    private var rewardReady = false
    // Set when the scroll reaches the recommendation header, and nothing shown here ever resets
    // it. The scroll trigger therefore fires only once for each activity instance.
    private var rewardOpened = false
    // Works only as a marker that the timer was stopped while paused. onResume checks that it is
    // above zero and does not resume from this value.
    private var remainingTime: Long = 0
    private var collected = false
    private lateinit var mRecommendRvAdapter: NewsRecommendRvAdapter
    private var loadingDialog: QMUITipDialog? = null
    // The adapter shares this list. Its positions mix article rows and ad rows, so item clicks
    // look up the entry before opening it.
    private val recommendList = ArrayList<NewsRecommendVM>()
    private var webView: QMUIWebView? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_news_detail
    }

    override fun createPresenter(): BasePresenter<*> {
        return NewsActionPresenter(this)
    }

    override fun showLoading() {
        // The dialog is only created in initViews, so a call made before that does nothing.
        // Checking isFinishing avoids showing a dialog on a window that is being torn down.
        if (!isFinishing) {
            loadingDialog?.show()
        }
    }

    override fun hideLoading() {
        if (!isFinishing) {
            loadingDialog?.dismiss()
        }
    }

    override fun loadData() {
        // The click stream emits the clicked view. Each subscription goes into disposables so it
        // can be cleared together with the other subscriptions.
        mCollectTv.bindClick()
                .subscribe {
                    if (it == mCollectTv) {
                        val status = SpUtils.getInstance().getInt("sp_user_status")

                        LogUtil.logError("status status ---> " + status)
                        // A stored status of 0 gets the please-log-in toast and sends no request.
                        if (status == 0) {
                            ToastUtil.showNormalToast(getString(R.string.user_please_log_in))
                            return@subscribe
                        }

                        // collected is flipped as soon as the request is sent. showCollectResult later
                        // uses this flag to update the button text and to choose which toast to
                        // show.
                        collected = if (!collected) {
                            collectNews()
                            true
                        } else {
                            unCollectNews()
                            false
                        }
                    }
                }.apply { disposables.add(this) }

        (presenter as NewsActionPresenter?)?.getNewsDetailByEntityId(mNewsId)
    }

    @SuppressLint("RestrictedApi")
    override fun initViews() {
        window.setFormat(PixelFormat.TRANSLUCENT)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        mToolbar.setNavigationOnClickListener { finish() }

        applicationContext.let {
            // Vertical scrolling is turned off so the list lays out all its rows inside
            // nested_scroll. The whole page then scrolls as one, which the percentage check below
            // relies on.
            val manager = object : LinearLayoutManager(it) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }

            manager.orientation = LinearLayoutManager.VERTICAL
            mRecommendNewsRv.layoutManager = manager

            mRecommendRvAdapter = NewsRecommendRvAdapter(recommendList)
            mRecommendNewsRv.adapter = mRecommendRvAdapter

            val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
            ContextCompat.getDrawable(this, R.drawable.insert_rv_divider)?.let { drawable ->
                itemDecoration.setDrawable(drawable)
            }
            mRecommendNewsRv.addItemDecoration(itemDecoration)

            mRecommendRvAdapter.setOnItemClickListener { _, _, position ->
                val entity = recommendList[position].entityItem ?: return@setOnItemClickListener
                startActivity(createIntent(this@NewsDetailActivity,
                    entity.newsId, entity.title, entity.subTitle))
            }

            val status = SpUtils.getInstance().getInt("sp_user_status")
            LogUtil.logError("user status ---> " + status)
            loadingDialog = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create()

            val params = mArticleWebView.layoutParams
            // This is a temporary height used until the page finishes loading. The division is
            // done on integers first: a 1921 px screen gives 960 * 3 = 2880 px. The
            // onProgressChanged handler later switches the height to WRAP_CONTENT.
            params.height = DisplayUtil.getScreenHeight() / 2 * 3
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            mArticleWebView.layoutParams = params

            // 加载Banner
            BannerAdManager.getInstance().loadBanners(this, fl_small_banner)
            BannerAdManager.getInstance().loadBigBanner(this, fl_big_banner)

            // The user status is read only once, here. If the user logs in while this screen is
            // open, the scroll trigger still uses the status read at this point.
            status?.let { userStatus ->
                var scrollViewHeight = 0
                var contentHeight = 0
                var targetY = 0f
                var targetPercent = 0
                var scrollPercent = 0
                nested_scroll.setOnVertivalScrollListener( object : VerticallScrollView.OnVerticalScrollListener{
                    override fun onScrolled(dy: Int) {

                        scrollViewHeight = nested_scroll.measuredHeight
                        contentHeight = nested_scroll.getChildAt(0).measuredHeight
                        targetY = tv_about_recommend.getY()
                        // The header's top position as a share of the whole content. targetY is a
                        // float, so the division keeps its fraction: 3000f / 4000 * 100 gives 75.
                        targetPercent = (targetY / contentHeight * 100).toInt()
                        // The bottom of the viewport as a share of the content, counting dy as the
                        // scroll position. With a height of 1800, dy of 1200 and content of 4000:
                        // 3000 / 4000 * 100 gives 75, which reaches the target.
                        scrollPercent = (((scrollViewHeight + dy).toFloat() / contentHeight) * 100).toInt()

                        if(scrollPercent >= targetPercent){
                            // rewardOpened is set before requestReward is called. If the countdown
                            // is still running, the call does nothing, and onFinish makes the
                            // request later.
                            if(ll_receive_hong_bao.visibility == View.VISIBLE && userStatus != 0 && !rewardOpened){
                                mRewardCountDownView.setImageResource(R.drawable.ic_reward_open_hong_bao)
                                rewardOpened = true
                                requestReward(userStatus)
                            }
                        }



                        LogUtil.logMessage("NewsDetailActivity -- *********************************************")
                        LogUtil.logMessage("NewsDetailActivity -- scrollY: "+dy)
                        LogUtil.logMessage("NewsDetailActivity -- 目标控件在屏幕上的绝对Y轴值: "+targetY)
                        LogUtil.logMessage("NewsDetailActivity -- 滑动的比例： "+scrollPercent)
                        LogUtil.logMessage("NewsDetailActivity -- 目标占整个页面的比例："+targetPercent)
                        LogUtil.logMessage("NewsDetailActivity -- *********************************************")
                    }
                })

            }
        }
    }

    @SuppressLint("RestrictedApi")
    override fun showDetail(result: NewsDetailResponse.NewsDetailData) {
        mNewsTitle.text = mTitle
        mNewDate.text = mSubTitle

        val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        // 新闻web页面显示
        webView = QMUIWebView(this)
        webView?.layoutParams = params
        mArticleWebView.addView(webView)
        // With a null base URL, relative links in the content have nothing to resolve against. The
        // HTML goes through HtmlImageStyler before it is loaded.
        webView?.loadDataWithBaseURL(null, HtmlImageStyler.applyImageStyle(result.content),
                "text/html", "UTF-8", null)
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)

                // At 100% the bar stays full for one second before it is hidden. The container
                // also drops the fixed 1.5-screen height it got in initViews.
                if (newProgress == 100) {
                    mArticleProgress.progress = newProgress

                    mArticleProgress.postDelayed({
                        mArticleProgress.visibility = View.INVISIBLE
                    }, 1000)

                    // 加载完成后高度随内容自适应
                    val params = mArticleWebView.layoutParams
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT
                    mArticleWebView.layoutParams = params
                } else {
                    mArticleProgress.visibility = View.VISIBLE

                    mArticleProgress.progress = newProgress
                }
            }
        }

        webView?.settings?.let {
            // 设置缓存模式
            it.setAppCacheEnabled(true)

            // 编码
            it.defaultTextEncodingName = "UTF-8"
        }

        // An article that has already paid out shows no reward strip and runs no timer.
        if (result.reward) {
            cancelRewardTimer()
            ll_receive_hong_bao.visibility = View.GONE
        } else {
            // countDown is in seconds: 15 becomes 15000 ms. When it is 0 there is nothing to
            // count, so the strip is hidden.
            val remainTime = result.countDown * 1000
            if (remainTime == 0) {
                cancelRewardTimer()
                ll_receive_hong_bao.visibility = View.GONE
            } else {
                ll_receive_hong_bao.visibility = View.VISIBLE
                mRewardCountDownView.setTotalProgress(remainTime.toDouble())

                // Ticks every 10 ms, so a pause is noticed on the next tick.
                rewardTimer = object : CountDownTimer(remainTime.toLong(), 10) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Once the activity has paused, the next tick stores the time left and
                        // stops the timer. onResume sets paused back to false and starts the
                        // timer again.
                        if (paused && !rewardReady) {
                            remainingTime = millisUntilFinished

                            cancel()
                        } else {
                            // The progress is the time used so far: with a total of 15000 and
                            // 12000 left, the progress is 3000. After a restart,
                            // millisUntilFinished counts down from the full length again, so the
                            // progress drops back.
                            mRewardCountDownView.setProgress((mRewardCountDownView.getTotalProgress() - millisUntilFinished).toLong())
                            LogUtil.logError("get reward progress ---> "+mRewardCountDownView.getProgress())
                        }
                    }

                    override fun onFinish() {
                        // 未打开红包时显示红包引导，剩余次数保存在 SP 中
                        if (!rewardOpened) {
                            // The count defaults to 3 when nothing is stored. Each time the guide
                            // is shown it goes down by one (3, then 2, 1, 0), and at 0 the guide
                            // is no longer shown automatically.
                            SpUtils.getInstance().sharedPreferences?.getInt("SP_NEWS_HONG_BAO_GUIDE_TIMES",3)?.let {
                                if (it > 0) {
                                    NewsHongBaoGuideDialog(this@NewsDetailActivity).show()
                                    SpUtils.getInstance().putInt("SP_NEWS_HONG_BAO_GUIDE_TIMES",it -1)
                                }
                            }
                        }

                        val status = SpUtils.getInstance().getInt("sp_user_status")

                        // This must be set before requestReward, which needs rewardReady to be
                        // true. The request also needs rewardOpened, so finishing without having
                        // scrolled only marks the reward as ready.
                        rewardReady = true

                        // 当任务完成时,请求奖金
                        status?.let {
                            requestReward(it)
                        }
                    }
                }.start()

                // Opening the guide by hand hides its "don't show again" option and leaves the
                // stored count unchanged.
                tv_toast_to_receive.setOnClickListener { NewsHongBaoGuideDialog(this).let {
                    it.hideNotAgain = true
                    it.show()
                } }
            }
        }

        addRecommendNews(result.recommend)

        // 是否收藏
        if (result.collect) {
            mCollectTv.text = getString(R.string.news_unsaved)
            mCollectTv.isSelected = true
        } else {
            mCollectTv.text = getString(R.string.news_save)
            mCollectTv.isSelected = false
        }
    }

    private fun addRecommendNews(list: List<NewsDetailResponse.RecommendNewsInfo>) {
        if (list.isNullOrEmpty()) {
            return
        }

        for (recommend in list) {
            val vm = NewsRecommendVM()
            vm.entityItem = recommend
            vm.vmType = 1
            recommendList.add(vm)
        }

        // 广告
        val advertNum = list.size / 2
        val nativeAdList = NativeADLoader.getInstance().takeAds(102, advertNum).toMutableList()
        if (nativeAdList.isNotEmpty()) {
            for (i in 0 until advertNum) {
                val ad = nativeAdList[0]
                val vm = NewsRecommendVM()
                vm.ad = ad
                vm.setVmTypeIfAdNotNull()
                // 广告的位置
                recommendList.add(i * 3 + 2, vm)
                nativeAdList.removeAt(0)
            }
        }

        // The whole list is refreshed because the inserted ads shift the positions of the rows
        // after them.
        mRecommendRvAdapter.notifyDataSetChanged()
    }

    override fun showCollectResult() {
        // collected was already flipped when the button was clicked. Here it only picks the label,
        // the selected state and the toast.
        if (collected) {
            mCollectTv.text = getString(R.string.news_unsaved)
            mCollectTv.isSelected = true

            collected = true

            ToastUtil.showNormalToast(getString(R.string.news_unsaved))
        } else {
            mCollectTv.text = getString(R.string.news_save)
            mCollectTv.isSelected = false

            collected = false

            ToastUtil.showNormalToast(getString(R.string.news_unsaved_success))
        }
    }

    override fun showReward(count: Int) {
        val string = resources.getString(R.string.news_get_reward)
        // The reward count is formatted into the localized string resource.
        val reward = String.format(string, count)

        ToastUtil.showRewardToast(reward, getString(R.string.invite__to_mission_center_get_gold))
    }

    @SuppressLint("RestrictedApi")
    override fun showError(msg: String) {
        cancelRewardTimer()
        ll_receive_hong_bao.visibility = View.GONE
        ToastUtil.showNormalToast(msg)
    }

    override fun showMessage(msg: String) {
        ToastUtil.showNormalToast(msg)
    }

    override fun onPause() {
        super.onPause()

        paused = true
    }

    override fun onResume() {
        super.onResume()

        // A countdown stopped while paused starts again; a CountDownTimer can only start over
        // from its full length.
        paused = false
        // Restarts only if a tick actually stopped the timer. After a pause too short for a tick
        // to run, remainingTime is still 0 and the running timer simply carries on.
        if (remainingTime > 0) {
            remainingTime = 0
            rewardTimer?.start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // The WebView is taken out of the container before destroy() is called, and the field is
        // set to null so that nothing reaches it afterwards.
        webView?.apply {
            clearCache(true)
            clearFormData()
            clearHistory()
            stopLoading()
            mArticleWebView.removeView(this)
            mArticleWebView.removeAllViews()

            this.destroy()
            webView = null
        }

        // Cancelling here keeps onFinish from running after destruction, where it would show the
        // guide dialog and send a reward request.
        cancelRewardTimer()

        //广告销毁
        BannerAdManager.getInstance().destroy()
    }

    private fun cancelRewardTimer() {
        rewardTimer?.let {
            it.cancel()
            rewardTimer = null
        }
    }

    private fun requestReward(status: Int) {
        // All three conditions must hold: the countdown has finished, the user is logged in, and
        // the header has been reached. Resetting rewardReady stops a second call from sending the
        // request again, and the strip is hidden half a second later.
        if (rewardReady && status != 0 && rewardOpened) {

            // 当任务完成时调用奖金的接口
            (presenter as NewsActionPresenter?)?.reward(mNewsId)

            rewardReady = false
            ll_receive_hong_bao.postDelayed({
                ll_receive_hong_bao.visibility = View.GONE
            }, 500)
        }
    }

    private fun collectNews() {
        (presenter as NewsActionPresenter?)?.collectNews(1, mNewsId)
    }

    private fun unCollectNews() {
        (presenter as NewsActionPresenter?)?.collectNews(2, mNewsId)
    }
}
