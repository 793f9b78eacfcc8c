/*
 * Hosts the invite screen: a tab pager of invite pages, a scrolling notice banner, and a draggable
 * reward box that the user opens for coins. InvitePresenter calls back through the RewardView
 * methods, and every box state change ends in updateRewardBox, which switches the box between
 * openable, counting down and unavailable. A tap on the box asks the presenter to open it, which
 * leads to showRewardBox and its open dialog, whose buttons start ads and the consume or
 * double-reward requests. The consume result picks a follow-up dialog in showConsumeBoxDialog. The
 * countdown runs on a java.util.Timer that onStop cancels.
 */
package com.miritix.headline.invite.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v7.widget.Toolbar
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.ad.reward.singleton.SingletonGLRewardADHelper
import com.miritix.headline.ad.AdSdk
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.config.state.ResultState
import com.miritix.headline.invite.adapter.InviteFragmentPageAdapter
import com.miritix.headline.invite.dialog.OpenBoxDialog
import com.miritix.headline.invite.presenter.InvitePresenter
import com.miritix.headline.invite.response.ConsumeBoxInfo
import com.miritix.headline.invite.response.DoubleRewardData
import com.miritix.headline.invite.response.RewardBoxData
import com.miritix.headline.invite.view.RewardView
import com.miritix.headline.news.activity.NewsDetailActivity
import com.miritix.headline.news.response.NewsBean
import com.miritix.headline.util.LogUtil
import com.miritix.headline.util.ToastUtil
import com.miritix.headline.util.TimeFormatUtil
import com.miritix.headline.util.ViewShakeAnimator
import com.miritix.headline.video.activity.VideoDetailActivity
import com.miritix.headline.video.response.VideoEntity
import com.miritix.headline.widget.RewardDialog
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.android.synthetic.main.activity_invite.*
import org.greenrobot.eventbus.EventBus
import java.util.Timer
import java.util.TimerTask

class InviteActivity : BaseActivity(), View.OnClickListener, View.OnTouchListener, RewardView {

    /**
     * Container that is dragged and snapped to a screen edge in onTouch; the box image inside it
     * is what receives touches and clicks.
     */
    private lateinit var mRewardBoxL: RelativeLayout
    //宝箱图片
    private lateinit var mRewardBox: ImageView
    /**
     * Shown only while the box is openable and hidden for the other two states.
     */
    private lateinit var mRewardBoxHeader: TextView
    //展示开启还是倒计时
    private lateinit var mRewardBoxFooter: TextView
    /**
     * Built in initViews, so showLoading or hideLoading before that does nothing through the
     * null-safe call.
     */
    private var loadingDialog: QMUITipDialog? = null

    /**
     * Touch-down position relative to the box view, used in ACTION_MOVE to work out how far the
     * container moved.
     */
    private var touchDownX: Float = 0.toFloat()
    private var touchDownY: Float = 0.toFloat()
    /**
     * Touch-down position in screen coordinates, used in ACTION_UP to tell a drag from a tap.
     */
    private var touchDownRawX: Float = 0.toFloat()
    private var touchDownRawY: Float = 0.toFloat()

    /**
     * Seconds left until the box opens; the timer thread decrements it, and onClick reads it for
     * the wait toast. onStop resets it to 0.
     */
    private var countdownSeconds: Int = 0
    /**
     * Both the timer and its task are held so that onStop can cancel them.
     */
    private var countdownTimer: Timer? = null
    private var countdownTask: TimerTask? = null

    /**
     * Set only by updateRewardBox; onClick uses it to choose between requesting the box and
     * showing the wait toast.
     */
    private var rewardBoxOpenable: Boolean = false

    override fun createPresenter(): BasePresenter<*> {
        return InvitePresenter(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_invite

    override fun onStart() {
        super.onStart()
    }

    /** onStop ended the box's countdown, so coming back (e.g. from a rewarded ad) asks for the box again. */
    override fun onRestart() {
        super.onRestart()
        (presenter as InvitePresenter?)?.getInviteTreasureInfo()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initViews() {
        //设置toolbar上的关闭按钮
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The toolbar's back arrow posts the same "update_user_page" event as onBackPressed before
        // finishing, so the user page refreshes whichever way the screen is left.
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setTitle(getString(R.string.invite_invite_friend))
            toolbar.setNavigationOnClickListener {
                EventBus.getDefault().post("update_user_page")
                finish()
            }
        }

        mRewardBoxL = findViewById(R.id.reward_box_l)
        mRewardBox = findViewById(R.id.reward_box)
        mRewardBoxHeader = findViewById(R.id.reward_box_header)
        mRewardBoxFooter = findViewById(R.id.reward_box_footer)

        // The touch listener returns true and so consumes every event; the click listener fires
        // only through performClick in ACTION_UP.
        mRewardBox.setOnTouchListener(this)
        mRewardBox.setOnClickListener(this)
        //设置页面适配器
        val pagerAdapter = InviteFragmentPageAdapter(supportFragmentManager)
        mInviteViewPager.adapter = pagerAdapter
        //tab 绑定
        mInviteTabLayout.setupWithViewPager(mInviteViewPager)

        // One loading dialog is reused by every showLoading and hideLoading call.
        loadingDialog = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create()
    }

    /**
     * Notices and box info are requested separately; their results come back through showNotices
     * and the box callbacks.
     */
    override fun loadData() {
        //请求通告信息
        (presenter as InvitePresenter?)?.getInviteNotices()

        //获取邀请宝箱信息
        (presenter as InvitePresenter?)?.getInviteTreasureInfo()
    }

    override fun showNotices(notices: List<String>) {
        LogUtil.logError("get invite notice success")
        mTextBannerView.setDatas(notices)
    }

    /**
     * 更新宝箱显示UI内容
     * remainTime 剩余可开启时间，0 表示可开启，-1 表示不可开启
     */
    private fun updateRewardBox(remainTime: Long) {
        // Posted to the UI thread because the countdown's last tick calls this from the Timer
        // thread.
        runOnUiThread {
            when (remainTime) {
                0L -> {
                    mRewardBox.setImageResource(R.drawable.reward_box_icon)
                    mRewardBoxHeader.visibility = View.VISIBLE
                    mRewardBoxFooter.setBackgroundResource(R.drawable.reward_box_open_bg)
                    mRewardBoxFooter.text = getString(R.string.invite_open_reward_box)
                    rewardBoxOpenable = true
                }
                -1L -> {
                    mRewardBox.setImageResource(R.drawable.reward_box_unavailable)
                    mRewardBoxHeader.visibility = View.INVISIBLE
                    mRewardBoxFooter.setBackgroundResource(R.drawable.reward_box_counter_bg)
                    // Unavailable shows a fixed zero time and starts no countdown, so
                    // countdownSeconds keeps its earlier value.
                    mRewardBoxFooter.text = "00:00:00"
                    rewardBoxOpenable = false
                }
                else -> {
                    mRewardBox.setImageResource(R.drawable.reward_box_unavailable)
                    mRewardBoxHeader.visibility = View.INVISIBLE
                    mRewardBoxFooter.setBackgroundResource(R.drawable.reward_box_counter_bg)
                    // Any other value is taken as seconds left; for example 90 starts a countdown
                    // that makes the box openable after 90 ticks.
                    startCountdown(remainTime)
                    rewardBoxOpenable = false
                }
            }
            //播放一下摇晃动画
            ViewShakeAnimator.playShakeAnimation(mRewardBoxL)
        }
    }

    /**
     * Each of these three callbacks maps its case onto one updateRewardBox value: the given
     * seconds, -1 for unavailable, or the box's treasuresTime.
     */
    override fun showCountdown(remainTime: Long) {
        updateRewardBox(remainTime)
    }

    override fun showRewardBoxUnavailable() {
        updateRewardBox(-1)
    }

    /**
     * The box is reset to its next state first, and then the open dialog appears over it. The
     * dialog cannot be cancelled, so the user has to pick one of its buttons.
     */
    override fun showRewardBox(boxData: RewardBoxData) {
        //更新宝箱
        updateRewardBox(boxData.treasuresTime)
        //显示开箱对话框
        val rewardBoxDialog = OpenBoxDialog(this@InviteActivity, boxData.info).apply {
            //设置开启奖励对话框不允许取消
            setCancelable(false)
        }
        rewardBoxDialog.show()
        //领取红包
        rewardBoxDialog.setOnConfirmClickListener(object : OpenBoxDialog.OnConfirmClickListener {
            // The consume request is sent right after the ad is asked to show, without waiting for
            // it. The AdSdk listener only shows the success toast.
            override fun onConfirmClick() {
                AdSdk.instance.showRewardAd(this@InviteActivity, true)
                AdSdk.instance.setListener(object : AdSdk.AdFromListener {
                    override fun onAdFrom() {
                        ToastUtil.showRewardToast(getString(R.string.invite_get_reward_success), "")
                    }
                })

                (presenter as InvitePresenter?)?.consumeTreasureBox(boxData.info.infoId)
            }
        })

        rewardBoxDialog.setOnDoubleRewardListener(object : OpenBoxDialog.OnDoubleRewardListener {
            // The double-gold request and the dialog dismissal wait for the ad helper's callback,
            // so the extra reward depends on that callback firing.
            override fun onDoubleRewardClick() {
                //进行广告的播放
                SingletonGLRewardADHelper.instance.showRewardAd(this@InviteActivity)
                SingletonGLRewardADHelper.instance.setListener(object : SingletonGLRewardADHelper.AdFromListener {
                    override fun onAdFrom(adForm: String) {

                        (presenter as InvitePresenter?)?.doubleRewardBoxGold(boxData.info.infoId)

                        rewardBoxDialog.dismiss()
                    }
                })
            }
        })
    }

    override fun showDoubleRewardResult(result: DoubleRewardData) {
        val formateString = String.format(getString(R.string.news_get_reward),
                result.gold)
        ToastUtil.showRewardToast(formateString, "success")
    }

    /**
     * actionType picks the follow-up dialog: 2 and 3 send the user to the news or video tab and
     * close this screen, while 4 and 5 request one more news or video item and leave the screen
     * open. Other values show nothing.
     */
    override fun showConsumeBoxDialog(result: ConsumeBoxInfo) {
        when (result.actionType) {
            2 -> {
                val actionTitle = result.actionTitle
                val content = result.content
                val highlight = result.highlight
                val remarks = result.remarks
                val title = result.title
                // The dialog text is cut just before the highlight, which the dialog shows
                // separately; for content "Read to earn 50 coins" and highlight "50 coins", it
                // gets "Read to earn ".
                val dialogContent = content.substring(0, content.indexOf(highlight))
                RewardDialog.Builder(this@InviteActivity)
                        .setLayoutResId(R.layout.dialog_box_extra_reward)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setTitle(title)
                        .setContent(dialogContent)
                        .setHighlight(highlight)
                        .setRemarkText(remarks)
                        .setAction(actionTitle)
                        .setCloseListener { dialog -> dialog.dismiss() }
                        .setReceiveListener { dialog ->
                            EventBus.getDefault().post(ResultState.ShowNewsTabEvent())
                            // The tab event is posted before finish(), so the screen that handles
                            // it can switch tabs as this one closes.
                            dialog.dismiss()
                            finish()
                        }
                        .build()
                        .show()
            }
            3 -> {
                val actionTitle = result.actionTitle
                val content = result.content
                val highlight = result.highlight
                val remarks = result.remarks
                val title = result.title
                val dialogContent = content.substring(0, content.indexOf(highlight))
                RewardDialog.Builder(this@InviteActivity)
                        .setLayoutResId(R.layout.dialog_box_extra_reward)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setTitle(title)
                        .setContent(dialogContent)
                        .setHighlight(highlight)
                        .setRemarkText(remarks)
                        .setAction(actionTitle)
                        .setCloseListener { dialog -> dialog.dismiss() }
                        .setReceiveListener { dialog ->
                            EventBus.getDefault().post(ResultState.ShowVideoTabEvent())
                            dialog.dismiss()
                            finish()
                        }
                        .build()
                        .show()
            }
            4 -> { //开启追加一条新闻
                val actionTitle = result.actionTitle
                val content = result.content
                val highlight = result.highlight
                val remarks = result.remarks
                val title = result.title
                val dialogContent = content.substring(0, content.indexOf(highlight))
                RewardDialog.Builder(this@InviteActivity)
                        .setLayoutResId(R.layout.dialog_box_extra_reward)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setTitle(title)
                        .setContent(dialogContent)
                        .setHighlight(highlight)
                        .setRemarkText(remarks)
                        .setAction(actionTitle)
                        .setCloseListener { dialog -> dialog.dismiss() }
                        .setReceiveListener {
                            (presenter as InvitePresenter?)?.requestNewsByConsume()
                            // Only the dialog is dismissed here; the presenter's request decides
                            // what opens next.
                            it.dismiss()
                        }
                        .build()
                        .show()

            }
            5 -> { //开启追加一条视频
                val actionTitle = result.actionTitle
                val content = result.content
                val highlight = result.highlight
                val remarks = result.remarks
                val title = result.title
                val dialogContent = content.substring(0, content.indexOf(highlight))
                return RewardDialog.Builder(this@InviteActivity)
                        .setLayoutResId(R.layout.dialog_box_extra_reward)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setTitle(title)
                        .setContent(dialogContent)
                        .setHighlight(highlight)
                        .setRemarkText(remarks)
                        .setAction(actionTitle)
                        .setCloseListener { dialog -> dialog.dismiss() }
                        .setReceiveListener {
                            (presenter as InvitePresenter?)?.requestVideoByConsume()
                            it.dismiss()
                        }
                        .build()
                        .show()
            }
        }
    }


    /**
     * Opens the news detail screen with the id, title and subtitle of the item the presenter
     * delivered.
     */
    override fun openNewsDetail(singNews: NewsBean.NewsBeanEntity) {
        LogUtil.logError("singleNews ---> $singNews")
        startActivity(NewsDetailActivity.Navigator
                .createIntent(this@InviteActivity,
                        newsId = singNews.newsId,
                        title = singNews.title,
                        subTitle = singNews.subTitle)
        )
    }

    /**
     * Hands the whole video entity to the detail screen's intent builder.
     */
    override fun openVideoDetail(singleVideo: VideoEntity) {
        startActivity(VideoDetailActivity.createIntent(this@InviteActivity,
                singleVideo)
        )
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.reward_box -> {
                if (rewardBoxOpenable) {
                    (presenter as InvitePresenter?)?.requestOpenRewardBox()
                } else {
                    // After onStop has reset countdownSeconds, this toast shows zero time until
                    // new box info starts another countdown.
                    ToastUtil.showNormalToast("请在 ${TimeFormatUtil.formatSeconds(countdownSeconds)} 后再来开启~")
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // The activity's own touch handling still sees the event before the box handles it.
        super.onTouchEvent(event)

        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = event.x
                touchDownY = event.y
                touchDownRawX = event.rawX
                touchDownRawY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                val x = (event.x - touchDownX).toInt()
                val y = (event.y - touchDownY).toInt()
                // Movement of 10 px or less on both axes is ignored, so small jitter during a tap
                // does not shift the box.
                if (Math.abs(x) > 10 || Math.abs(y) > 10) {
                    // The container keeps its size while the finger's offset moves all four edges,
                    // and it is then clamped to the screen. For example, with a width of 200 and a
                    // screen width of 1080, a computed left of 950 gives right 1150, which is
                    // clamped to right 1080 and left 880.
                    var left = x + mRewardBoxL.left
                    var right = mRewardBoxL.width + left
                    var top = y + mRewardBoxL.top
                    var bottom = mRewardBoxL.height + top

                    if (left < 0) {
                        left = 0
                        right = 0 + mRewardBoxL.width
                    } else if (right > getScreenWidth()) {
                        right = getScreenWidth()
                        left = right - mRewardBoxL.width
                    }

                    if (top < 0) {
                        top = 0
                        bottom = 0 + mRewardBoxL.height
                    } else if (bottom > getScreenHeight()) {
                        bottom = getScreenHeight()
                        top = bottom - mRewardBoxL.height
                    }

                    // layout() moves the view directly without changing its layout params, so a
                    // later layout pass by the parent can put it back.
                    mRewardBoxL.layout(left, top, right, bottom)
                }
            }
            MotionEvent.ACTION_UP -> {
                // The 10 px threshold here uses screen coordinates, so a press that ends within it
                // counts as a tap.
                if (Math.abs(event.rawX - touchDownRawX) > 10 || Math.abs(event.rawY - touchDownRawY) > 10) {
                    //动画起点相对于终点的水平偏移
                    var fromXDelta = mRewardBoxL.left
                    val oldRight = mRewardBoxL.right
                    val top = mRewardBoxL.top
                    val bottom = mRewardBoxL.bottom
                    var left = 0
                    val right: Int
                    // The box snaps to whichever side holds its centre. With a screen width of
                    // 1080, a width of 200 and a left of 700, the centre at 800 is past 540, so
                    // the box goes right: right 1080, left 880, and fromXDelta 900 - 1080 = -180.
                    if (mRewardBoxL.width / 2 + fromXDelta > getScreenWidth() / 2) { // 终点在右侧，向右靠边
                        fromXDelta = oldRight - getScreenWidth()
                        right = getScreenWidth()
                        left = right - mRewardBoxL.width
                    } else {
                        // On a left snap the box moves to left 0, and fromXDelta keeps the old
                        // left, so the slide starts at the old place.
                        right = mRewardBoxL.width
                    }
                    // The animation's offsets are relative to the final layout position set just
                    // after it. Starting at fromXDelta and ending at 0 makes the box slide from
                    // where it was released to the edge.
                    val animation = TranslateAnimation(
                            fromXDelta.toFloat(), 0f, 0f,
                            0f)
                    animation.duration = 600
                    animation.interpolator = AnticipateOvershootInterpolator()
                    mRewardBoxL.startAnimation(animation)
                    mRewardBoxL.layout(left, top, right, bottom)
                } else {
                    mRewardBox.performClick()
                }
            }
        }
        // Returning true keeps the MOVE and UP events coming to this listener after DOWN.
        return true
    }

    override fun showLoading() {
        loadingDialog?.show()
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // The banner animation restarts each time the screen resumes.
        mTextBannerView.startViewAnimator()

        // The reward-ad helper is given the activity's resume and pause so it can follow the
        // lifecycle.
        SingletonGLRewardADHelper.instance.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        SingletonGLRewardADHelper.instance.onPause(this)
    }

    override fun onStop() {
        super.onStop()
        // Both timer and task are cancelled and cleared, so no tick touches the views while the
        // screen is stopped. onRestart then asks for fresh box info.
        countdownTimer?.cancel()
        countdownTimer = null

        countdownTask?.cancel()
        countdownTask = null

        countdownSeconds = 0
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Posted after the default back handling, the same event the toolbar arrow sends.
        EventBus.getDefault().post("update_user_page")
    }

    //把结果转给fragment
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results go to every attached fragment, but only while the first pager page is selected;
        // otherwise no fragment receives them.
        if (supportFragmentManager.fragments.size > 0) {
            for (mFragment in supportFragmentManager.fragments) {
                if (mInviteViewPager.currentItem == 0) {
                    mFragment.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Both bounds come from the display metrics in pixels, the same units that layout() in onTouch
     * uses.
     */
    private fun getScreenWidth(): Int {
        return resources.displayMetrics.widthPixels
    }

    private fun getScreenHeight(): Int {
        return resources.displayMetrics.heightPixels
    }

    /**
     * A new Timer is created on each call, and its task holds that timer in a local variable.
     */
    private fun startCountdown(second: Long) {
        // The Long is narrowed to Int, so the count is held in seconds as an Int.
        countdownSeconds = second.toInt()
        // The last tick cancels its own timer and task, not the fields, which onStop or a newer
        // countdown may have cleared or replaced meanwhile.
        val timer = Timer()
        countdownTimer = timer
        countdownTask = object : TimerTask() {
            override fun run() {
                // Text changes are posted to the UI thread because the task runs on the Timer's
                // own thread.
                runOnUiThread { mRewardBoxFooter.text = TimeFormatUtil.formatSeconds(countdownSeconds) }
                countdownSeconds--
                if (countdownSeconds == 0) {
                    updateRewardBox(0)
                    timer.cancel()
                    cancel()
                }
            }
        }
        // The first tick comes one second after scheduling, and ticks then repeat every second.
        timer.schedule(countdownTask, 1000, 1000)
    }
}
