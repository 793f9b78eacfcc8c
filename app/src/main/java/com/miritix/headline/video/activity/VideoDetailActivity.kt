/*
 * Plays one video full screen, lists recommended videos with native ads mixed in, runs a reward
 * countdown while the video plays and lets a logged-in user collect or uncollect the video.
 * createIntent packs the entity, loadData reads it back, starts the player and asks
 * VideoActionPresenter for recommendations. showRecommendVideos then supplies the list, the reward
 * flag, the countdown length and the collect state. Player state changes start the countdown,
 * whose finish asks the presenter for the reward. The isPause, remainingTime and countDownFinish
 * fields are shared between lifecycle callbacks and the timer, so pausing and resuming carry the
 * countdown over.
 */
package com.miritix.headline.video.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.WindowManager
import io.reactivex.functions.Consumer
import cn.jzvd.Jzvd
import com.miritix.headline.R
import com.miritix.headline.ad.admodel.GLNativeADModel
import com.miritix.headline.ad.banner.manager.BannerAdManager
import com.miritix.headline.ad.adhelper.nativeAd.singletonHelper.SingletonGLNativeADHelper as NativeADLoader
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.util.GlideUtil
import com.miritix.headline.util.LogUtil
import com.miritix.headline.util.SpUtils
import com.miritix.headline.util.ToastUtil
import com.miritix.headline.video.adapter.VideoRecommendRvAdapter
import com.miritix.headline.video.callback.RecommendView
import com.miritix.headline.video.presenter.VideoActionPresenter
import com.miritix.headline.video.response.RecommendVideoResponse
import com.miritix.headline.video.response.VideoEntity
import com.miritix.headline.video.viewmodel.VideoEntityVM
import com.miritix.headline.widget.VideoView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.activity_video_detail.*

class VideoDetailActivity : BaseActivity(), RecommendView, VideoView.StateListener {

    companion object {
        /**
         * The entity is stored under the "data" key that loadData reads back, and the flags let
         * the activity be started from any context, including this activity's own item clicks.
         */
        fun createIntent(context: Context, data: VideoEntity): Intent {
            return Intent(context, VideoDetailActivity::class.java)
                .putExtra("data", data)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    // Set from the intent and cleared after a recommendation is opened, which turns addCollect,
    // removeCollect and requestReward into no-ops on this instance.
    private var videoEntity: VideoEntity? = null
    private lateinit var mAdapter: VideoRecommendRvAdapter
    private var countDownTimer: CountDownTimer? = null
    private var isCollect = false
    private var isPause = false
    private var countDownFinish = false
    // Milliseconds left when a paused tick stopped the timer; 0 means onResume has nothing to
    // restart.
    private var remainingTime = 0L
    private var videoRewarded = false
    // Countdown length in milliseconds, taken from the server's seconds; 0 makes PLAYING hide the
    // countdown.
    private var countDownMillis = 0


    // The same list object is handed to the adapter, so items added later appear after
    // notifyDataSetChanged.
    private var videoList = mutableListOf<VideoEntityVM>()

    override fun createPresenter(): BasePresenter<*> {
        return VideoActionPresenter(this)
    }

    override fun getLayoutId(): Int {
        // Setting full screen here, as a side effect of supplying the layout, keeps the activity's
        // window free of the status bar.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        return R.layout.activity_video_detail
    }

    override fun loadData() {
        // The cast is non-null, so the intent must carry a VideoEntity under "data".
        videoEntity = intent.getSerializableExtra("data") as VideoEntity
        videoEntity?.let {
            mVideoPlayer.setUp(it.videoUrl, it.title)
            GlideUtil.loadImageWithPlaceholder(
                this,
                it.imgUrl,
                R.drawable.ic_placeholder_big,
                mVideoPlayer.thumbImageView
            )
            mVideoTitle.text = it.title
            mVideoPlayer.setOnVideoStateListener(this)
            mVideoPlayer.startVideo()
        }


        (presenter as VideoActionPresenter?)?.requestRecommendVideos(videoEntity?.id.toString())
    }

    @SuppressLint("RestrictedApi")
    override fun initViews() {
        // Status 0 is the logged-out case, as the collect click shows, so no reward countdown is
        // shown for it.
        if (SpUtils.getInstance().getInt("sp_user_status") == 0) {
            mVideoRewardCountDown.visibility = View.GONE
        }

        val linearLayoutManager = LinearLayoutManager(applicationContext)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecommendVideoRv.layoutManager = linearLayoutManager
        mAdapter = VideoRecommendRvAdapter(videoList)
        mRecommendVideoRv.adapter = mAdapter
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(this, R.drawable.insert_rv_divider)?.let {
            dividerItemDecoration.setDrawable(it)
        }
        mRecommendVideoRv.addItemDecoration(dividerItemDecoration)
        // Clicks on child views of a row open that row's video; ad rows carry no entity and are
        // ignored there.
        mAdapter.setOnItemChildClickListener(ItemChildClickListener())

        // The subscription goes into disposables so it ends with the activity.
        val disposable = mCollectVideoTv.bindClick().subscribe(CollectClickConsumer())
        disposables.add(disposable)

        mQuitPlayIv.setOnClickListener {
            finish()
        }
        BannerAdManager.getInstance().loadBanners(this, fl_small_banner)
    }

    @SuppressLint("RestrictedApi")
    override fun showRecommendVideos(videoResponse: RecommendVideoResponse) {
        val recommends = videoResponse.data.recommend
        // An empty list also ends the reward countdown, so the reward is tied to getting
        // recommendations back.
        if (recommends.isEmpty()) {
            cancelCountDown()
            mVideoRewardCountDown.visibility = View.GONE
        }
        videoRewarded = videoResponse.data.reward
        // For example, a countDown of 30 gives 30000 ms, which onStateChanged uses as both timer
        // length and total progress.
        countDownMillis = videoResponse.data.countDown * 1000
        for (recommend in recommends) {
            val videoEntityVM = VideoEntityVM().apply {
                this.entityItem = recommend
                this.vmType = 1
            }
            videoList.add(videoEntityVM)
        }

        // one native ad after every two recommended videos
        val adCountTotal = recommends.size / 2
        // The returned list is cast to ArrayList because ads are consumed from its head with
        // removeAt.
        val nativeAdList = NativeADLoader.getInstance().takeAds(102, adCountTotal) as ArrayList<GLNativeADModel>
        if (!nativeAdList.isEmpty()) {
            repeat(adCountTotal) { index ->
                val adItem = nativeAdList[0]
                val videoEntityVM = VideoEntityVM().apply {
                    this.ad = adItem
                    this.setVmTypeIfAdNotNull()
                }
                // Positions 2, 5, 8 and so on put an ad after every two videos; with four videos
                // the list becomes video, video, ad, video, video, ad, since each earlier insert
                // shifts later items by one.
                videoList.add(index * 3 + 2, videoEntityVM)
                nativeAdList.removeAt(0)
            }
        }

        mAdapter.notifyDataSetChanged()
        // isCollect is set after the list is built. showCollectResult then reads it to choose the
        // collect label and its toast.
        isCollect = videoResponse.data.collect
        mCollectVideoTv.text = getString(if (isCollect) R.string.news_unsaved else R.string.news_save)
        mCollectVideoTv.isSelected = isCollect
    }

    override fun showCollectResult() {
        // isCollect was already flipped by CollectClickConsumer before the request, so here it
        // holds the state just asked for.
        if (isCollect) {
            mCollectVideoTv.text = getString(R.string.news_unsaved)
            mCollectVideoTv.isSelected = true
            isCollect = true
            ToastUtil.showNormalToast(getString(R.string.news_unsaved))
        } else {
            mCollectVideoTv.text = getString(R.string.news_save)
            mCollectVideoTv.isSelected = false
            isCollect = false
            ToastUtil.showNormalToast(getString(R.string.news_unsaved_success))
        }
    }

    override fun showMessage(message: String) {
        ToastUtil.showNormalToast(message)
    }

    @SuppressLint("RestrictedApi")
    override fun showError(error: String) {
        // Any presenter error also stops and hides the reward countdown.
        cancelCountDown()
        mVideoRewardCountDown.visibility = View.GONE
        ToastUtil.showNormalToast(error)
    }

    override fun showReward(count: Int) {
        // Marking the video rewarded keeps later PLAYING states from starting another countdown.
        videoRewarded = true
        ToastUtil.showRewardToast(
            String.format(resources.getString(R.string.news_get_reward), count),
            getString(R.string.invite__to_mission_center_get_gold)
        )
    }

    @SuppressLint("RestrictedApi")
    override fun onStateChanged(state: VideoView.VideoState) {
        when (state) {
            VideoView.VideoState.PLAYING -> {
                isPause = false
                // Once videoRewarded is set, from the server or by showReward, each later
                // PLAYING state hides the countdown instead of starting it; so does no login.
                if (!videoRewarded && SpUtils.getInstance().getInt("sp_user_status") != 0) {
                    // The early return hides the countdown before any timer starts.
                    if (countDownMillis == 0) {
                        cancelCountDown()
                        mVideoRewardCountDown.visibility = View.GONE
                        return
                    }
                    mVideoRewardCountDown.visibility = View.VISIBLE
                    // Total progress is the full length even on resume, so progress stays measured
                    // against the original duration.
                    mVideoRewardCountDown.totalProgress = countDownMillis.toDouble()
                    startCountDown(countDownMillis.toLong())
                } else {
                    cancelCountDown()
                    mVideoRewardCountDown.visibility = View.GONE
                }
            }
            VideoView.VideoState.PAUSE -> {
                isPause = true
            }
            VideoView.VideoState.ERROR -> {
            }
            else -> {
            }
        }
    }

    override fun onPlaybackError() {
        ToastUtil.showNormalToast(getString(R.string.video_error))
    }

    private fun startCountDown(millis: Long) {
        // It ticks every 10 ms so the progress view moves smoothly. An earlier timer is cancelled
        // first, so only one ever runs.
        cancelCountDown()
        countDownTimer = object : CountDownTimer(millis, 10) {
            override fun onFinish() {
                // countDownFinish ensures the reward is requested at most once, even if a later
                // PLAYING state restarts the timer.
                if (!countDownFinish) {
                    if (SpUtils.getInstance().getInt("sp_user_status") != 0) {
                        requestReward()
                    }
                }
                countDownFinish = true
            }

            override fun onTick(millisUntilFinished: Long) {
                // remember the remaining time so the countdown can resume in onResume
                if (isPause && !countDownFinish) {
                    remainingTime = millisUntilFinished
                    cancel()
                    return
                }
                // Progress is elapsed time: with a total of 30000 and 12000 left, it is set to
                // 18000.
                mVideoRewardCountDown.setProgress((mVideoRewardCountDown.totalProgress - millisUntilFinished).toLong())
            }
        }.start()
    }

    // Nulling the reference lets startCountDown and onDestroy call this without checking for a
    // live timer.
    private fun cancelCountDown() {
        countDownTimer?.let {
            it.cancel()
            countDownTimer = null
        }
    }

    override fun onPause() {
        super.onPause()
        LogUtil.logError("video status onPause")
        // The next timer tick sees this flag, saves the remaining time and stops the timer.
        isPause = true
        // Playback is released rather than paused, so the player sends a new state when it plays
        // again.
        Jzvd.releaseAllVideos()
    }

    override fun onResume() {
        super.onResume()
        LogUtil.logError("video status onResume")
        // After a one-second delay the pause flag is cleared and an interrupted countdown restarts
        // from remainingTime, so a saved 12000 resumes with progress still near 18000.
        mVideoRewardCountDown.postDelayed({
            isPause = false
            if (!countDownFinish) {
                if (remainingTime != 0L) {
                    startCountDown(remainingTime)
                }
            }
        }, 1000)
    }

    inner class ItemChildClickListener : BaseQuickAdapter.OnItemChildClickListener {
        override fun onItemChildClick(
            adapter: BaseQuickAdapter<*, *>?,
            view: View?,
            position: Int
        ) {
            // Ad rows have a null entityItem, so clicks on them start nothing.
            val videoEntity = videoList[position].entityItem
            videoEntity?.let {
                startActivity(createIntent(this@VideoDetailActivity, videoEntity))
                // After opening another video this instance no longer collects or rewards its own.
                this@VideoDetailActivity.videoEntity = null
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer keeps onFinish from requesting a reward after the activity is gone.
        cancelCountDown()
        BannerAdManager.getInstance().destroy()
    }

    override fun onBackPressed() {
        // When the player consumes the back press the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    inner class CollectClickConsumer : Consumer<Any> {
        override fun accept(t: Any) {
            // Only emissions equal to the collect view itself are handled.
            if (t == mCollectVideoTv) {
                if (SpUtils.getInstance().getInt("sp_user_status") == 0) {
                    ToastUtil.showNormalToast(getString(R.string.user_please_log_in))
                    return
                }

                // isCollect is flipped before the server answers, and showCollectResult later
                // reads this new value for its label and toast.
                isCollect = if (!isCollect) {
                    addCollect()
                    true
                } else {
                    removeCollect()
                    false
                }
            }
        }
    }

    // 添加收藏
    private fun addCollect() {
        // Type 1 asks the presenter to add the collection; nothing is sent while videoEntity or
        // its id is null.
        videoEntity?.id?.let { id ->
            (presenter as VideoActionPresenter?)?.requestCollect(1, id)
        }
    }

    // 取消收藏
    private fun removeCollect() {
        // Type 2 asks the presenter to remove the collection, under the same null guard as adding.
        videoEntity?.id?.let { id ->
            (presenter as VideoActionPresenter?)?.requestCollect(2, id)
        }
    }

    // 视频完整播放奖励
    private fun requestReward() {
        // Called only from the timer's first finish for a logged-in user; success comes back
        // through showReward.
        videoEntity?.id?.let { id ->
            (presenter as VideoActionPresenter?)?.requestReward(id)
        }
    }
}
