/*
 * Shows a prize-wheel screen. loadData decodes eight prize images and asks the presenter for the
 * wheel items, and onLuckyWheelLoaded turns those items into slice titles, item ids and a wheel
 * config. Tapping the spin button plays a rewarded ad. When the ad helper calls back, the
 * presenter requests a reward, and spinToReward rotates the wheel to the winning slice and opens a
 * reward dialog once rotation ends. itemsId, itemIds and countNum are filled by the load callback
 * and read by the later spin and reward steps. Confirming a reward sets needRefresh, which makes
 * finish post an EventBus event.
 */
package com.miritix.headline.mission.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import com.miritix.headline.R
import com.miritix.headline.ad.AdSdk
import com.miritix.headline.ad.reward.singleton.SingletonGLRewardADHelper
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.config.state.ResultState
import com.miritix.headline.mission.audit.LuckyWheelPresenter
import com.miritix.headline.mission.view.MissionView
import com.miritix.headline.mission.dialog.LuckyWheelDialog
import com.miritix.headline.mission.dialog.RewardDialog
import com.miritix.headline.mission.response.LuckyWheelData
import com.miritix.headline.mission.response.LuckyWheelRewardData
import com.miritix.headline.util.DisplayUtil
import com.miritix.headline.util.LogUtil
import com.miritix.headline.util.ToastUtil
import com.miritix.headline.widget.luckyWheel.WheelRotateListener
import com.miritix.headline.widget.luckyWheel.WheelSurfView
import com.gyf.immersionbar.ImmersionBar
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.android.synthetic.main.activity_lucky_wheel.*
import org.greenrobot.eventbus.EventBus

class LuckyWheelActivity : BaseActivity(), View.OnClickListener, MissionView {
    /**
     * Set to true only when the user confirms a non-ad reward dialog; finish reads it to decide
     * whether to post LuckyWheelRewardedEvent.
     */
    private var needRefresh = false
    /**
     * Null until onLuckyWheelLoaded runs; it is compared with each response's num to decide
     * whether the spin button stays visible.
     */
    private var countNum: Int? = null
    private var loadingDialog: QMUITipDialog? = null
    //抽奖请求使用的 itemsId
    private var itemsId: Int = 1
    /**
     * Filled in loadData with eight decoded drawables and passed through
     * WheelSurfView.prepareBitmaps into the wheel config.
     */
    private val bitmaps = ArrayList<Bitmap>()
    private var titles: Array<String> = emptyArray()
    private val titleList = ArrayList<String>()
    /**
     * Runs parallel to titleList, so position i holds the server itemId of slice i; spinToReward
     * searches it to find where the wheel should stop.
     */
    private val itemIds = ArrayList<String>()

    /**
     * Eight slice colors that alternate between two blues.
     */
    private val colors = arrayOf(
        Color.parseColor("#4E7FFD"),
        Color.parseColor("#6C8EFD"),
        Color.parseColor("#4E7FFD"),
        Color.parseColor("#6C8EFD"),
        Color.parseColor("#4E7FFD"),
        Color.parseColor("#6C8EFD"),
        Color.parseColor("#4E7FFD"),
        Color.parseColor("#6C8EFD")
    )

    override fun createPresenter() = LuckyWheelPresenter(this)

    /**
     * Builds the loading dialog that showLoading and hideLoading toggle, and routes spin-button
     * taps to onClick.
     */
    override fun initViews() {
        ImmersionBar.with(this).statusBarColor(R.color.color_F3F4F6).statusBarDarkFont(true, 0.2f).init()
        //加载框控件
        loadingDialog = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create()
        mLuckyWheelRl.setOnClickListener(this)

        img_back.setOnClickListener { finish() }

    }


    /**
     * The presenter request is made only after the images are decoded, because its callback builds
     * the wheel config from the bitmaps list.
     */
    override fun loadData() {
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.luck_wheel_five_coin))
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.luck_wheel_eight_coin))
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.luck_wheel_ten_coin))
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.luck_wheel_ten_coin))
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.luck_wheel_one_hundred_coin))
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.luck_wheel_coin_packet))
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.luck_wheel_coin_box))
        bitmaps.add(BitmapFactory.decodeResource(resources, R.drawable.luck_wheel_ad))

        (presenter as LuckyWheelPresenter?)?.requestLuckyWheelData()
    }

    /**
     * Positions the title, wheel and spin button as fractions of the screen size each time the
     * activity starts.
     */
    override fun onStart() {
        super.onStart()
        //标题控件的位置
        val titleLParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // The title sits below the header, with a top margin of about 4.6% of the screen
            // height.
            topMargin = (DisplayUtil.getScreenHeight() * 0.046354166666667f).toInt()
            addRule(RelativeLayout.BELOW, R.id.mHeaderRl)
            addRule(RelativeLayout.CENTER_HORIZONTAL)
        }
        tv_wheel_title.layoutParams = titleLParams

        //转盘控件的位置和大小
        val wheelLayoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            //转盘宽高按屏幕宽度的比例
            this.width = (DisplayUtil.getScreenWidth() * 0.7314815f).toInt()
            // The height copies the width so the wheel stays square; for example, a 1080 px wide
            // screen gives 1080 × 0.7314815 ≈ 790 px each way.
            this.height = this.width
            addRule(RelativeLayout.BELOW, R.id.tv_wheel_title)
            //转盘控件顶部与标题控件的距离
            topMargin = (DisplayUtil.getScreenHeight() * 0.071875f).toInt()
            addRule(RelativeLayout.CENTER_HORIZONTAL)
        }
        mLuckyWheel.layoutParams = wheelLayoutParams

        //抽奖按钮的位置和大小
        val adLayoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            this.width = (DisplayUtil.getScreenWidth() * 0.620370370370370f).toInt()
            //高度按按钮图片的宽高比计算
            this.height = (this.width * 0.23880596f).toInt()
            bottomMargin = (DisplayUtil.getScreenHeight() * 0.050520833333333f).toInt()
            addRule(RelativeLayout.CENTER_HORIZONTAL)
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }
        mLuckyWheelRl.layoutParams = adLayoutParams

    }

    override fun onResume() {
        super.onResume()
        // Forwards the lifecycle to the shared reward-ad helper, and onPause below does the same.
        SingletonGLRewardADHelper.getInstance().onResume(this)
    }

    override fun onPause() {
        super.onPause()
        SingletonGLRewardADHelper.getInstance().onPause(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.mBackTv -> {
                finish()
            }
            // The rewarded ad is shown first and the callback is registered after it. The reward
            // request is sent only when the helper calls onAdFrom, and the adForm value is
            // ignored.
            R.id.mLuckyWheelRl -> {
                SingletonGLRewardADHelper.getInstance().showRewardAd(this)
                SingletonGLRewardADHelper.getInstance().setListener(object :
                    SingletonGLRewardADHelper.AdFromListener {
                    override fun onAdFrom(adForm: String) {
                        (presenter as LuckyWheelPresenter?)?.requestReward(itemsId)
                    }
                })
            }
        }
    }


    /**
     * Rebuilds titleList and itemIds from scratch on each load; an empty item list leaves the
     * previous wheel, counters and config untouched.
     */
    override fun onLuckyWheelLoaded(result: LuckyWheelData) {
        val items = result.items
        // Kept for every later requestReward call, including retries from the watch-video dialog.
        itemsId = result.itemsId

        if (items.isNotEmpty()) {
            titleList.clear()
            itemIds.clear()
            // Type 2 items get a blank title and every other item gets its server title, but every
            // item appends its itemId so indices stay aligned with titles.
            items.forEach {
                //广告类型的奖项用空字符串占位
                if (it.type == 2) {
                    titleList.add("")
                } else {
                    titleList.add(it.title.replace("", " ").trim())
                }
                itemIds.add(it.itemId)
            }
            titles = titleList.toTypedArray()
            countNum = result.countNum
            // When countNum equals num, no draws remain, so the spin button is hidden and the
            // out-of-count text is shown. Otherwise the counter text is formatted with num and
            // countNum.
            if (countNum != result.num) {
                mLuckyWheelRl.visibility = View.VISIBLE
                mOutOfCountTv.visibility = View.GONE
                mLotteryCountTv.text =
                    String.format(
                        resources.getString(R.string.mission_watch_video_to_lottery),
                        result.num,
                        countNum
                    )
            } else {
                mOutOfCountTv.visibility = View.VISIBLE
                mLuckyWheelRl.visibility = View.GONE
            }
            // The slice count follows titles.size, while bitmaps and colors are the fixed
            // eight-entry lists.
            val bitmapList = WheelSurfView.prepareBitmaps(bitmaps)
            val config = WheelSurfView.WheelConfigBuilder()
                .setColors(colors)
                .setTitles(titles)
                .setBitmaps(bitmapList)
                .setDefaults()
                .setItemCount(titles.size)
                .build()
            mLuckyWheel.config = config
        }
    }

    /**
     * Any error hides the wheel and the spin button, shows the message as a toast and closes the
     * screen.
     */
    override fun showError(msg: String) {
        mLuckyWheel.visibility = View.GONE
        mLuckyWheelRl.visibility = View.GONE
        ToastUtil.showNormalToast(msg)
        this@LuckyWheelActivity.finish()
    }


    override fun spinToReward(result: LuckyWheelRewardData) {
        val itemId = result.item.itemId

        //转盘停止的位置
        var index = 1
        // The stop index is 1-based and maps list position p to 1 when p is 0, and to size + 1 − p
        // otherwise. With eight items, p = 1 gives 8 and p = 3 gives 6. If no itemId matches,
        // index stays 1; if several match, the last one wins.
        var indexItemId = 0
        //寻找中奖的道具，然后记录该道具在数组中的位置，这里和itemId进行比较而不是和title比较
        itemIds.forEach {
            if (it == itemId) {
                LogUtil.logMessage("LuckyWheelActivity -- : index -> $indexItemId, title -> ${result.item.title}")
                index = if (indexItemId == 0) 1 else (itemIds.size + 1 - indexItemId)
            }
            indexItemId++
        }

        // The listener is attached right after rotation starts, and its onRotateEnd shows the
        // reward dialog.
        mLuckyWheel.rotateTo(index)
        mLuckyWheel.setRotateListener(object : WheelRotateListener {
            override fun onRotateEnd() {
                showRewardResult(result)
            }
        })
    }


    /**
     * Opens the reward dialog, then refreshes the counter area using the countNum cached from the
     * last load and this response's num, by the same rule as onLuckyWheelLoaded.
     */
    private fun showRewardResult(result: LuckyWheelRewardData) {
        val item = result.item
        RewardDialog(this@LuckyWheelActivity, item.title, item.type).apply {
            show()
            this.rewardListener = object : RewardDialog.RewardListener {
                override fun onRewardConfirmed() {
                    needRefresh = true
                }

            }
            // Confirming an ad-type reward shows a further ad through AdSdk and does not set
            // needRefresh.
            this.adListener = object : RewardDialog.AdRewardListener {
                override fun onAdRewardConfirmed() {

                    AdSdk.getInstance().showAd(this@LuckyWheelActivity, false)

                }

            }
        }
        if (countNum != result.num) {
            mLuckyWheelRl.visibility = View.VISIBLE
            mOutOfCountTv.visibility = View.GONE
            mLotteryCountTv.text =
                String.format(
                    resources.getString(R.string.mission_watch_video_to_lottery),
                    result.num,
                    countNum
                )
        } else {
            mOutOfCountTv.visibility = View.VISIBLE
            mLuckyWheelRl.visibility = View.GONE
        }

    }

    /**
     * Retry sends a new reward request with the itemsId from the last load.
     */
    override fun showWatchVideoDialog() {
        LuckyWheelDialog(this).apply {
            listener = object : LuckyWheelDialog.RetryListener {
                override fun onRetry() {
                    (presenter as LuckyWheelPresenter?)?.requestReward(itemsId)
                }
            }
        }.show()
    }

    override fun showLoading() {
        loadingDialog?.show()
    }

    override fun hideLoading() {
        loadingDialog?.hide()
    }

    override fun finish() {
        // The LuckyWheelRewardedEvent is posted only if a reward dialog was dismissed during this visit.
        if (needRefresh)
            EventBus.getDefault().post(ResultState.LuckyWheelRewardedEvent())

        super.finish()
    }

    override fun onBackPressed() {
        this.finish()
        super.onBackPressed()
    }

    override fun getLayoutId() = R.layout.activity_lucky_wheel

}
