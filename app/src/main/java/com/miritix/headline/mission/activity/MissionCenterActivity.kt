/*
 * Builds a task center screen with a daily sign-in panel, a daily task list, a general mission
 * list and a carousel that snaps to one image and advances on its own. loadData asks the
 * MissionPresenter for sign data, missions and carousel images. The presenter answers through the
 * MissionView callbacks, which fill the views and adapters. The carousel's Timer and TimerTask are
 * shared state: showCarousels creates them, and onDestroy cancels them and sets them to null.
 * Leaving through the toolbar arrow or the back key posts "update_user_page" on the default
 * EventBus.
 */
package com.miritix.headline.mission.activity

import android.content.Intent
import android.net.Uri
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.miritix.headline.R
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.invite.activity.InviteActivity
import com.miritix.headline.mission.adapter.DailyTaskExpandRvAdapter
import com.miritix.headline.mission.adapter.DailyTaskRvAdapter
import com.miritix.headline.mission.adapter.LoopImageRvAdapter
import com.miritix.headline.mission.adapter.MissionRvAdapter
import com.miritix.headline.mission.audit.MissionPresenter
import com.miritix.headline.mission.view.MissionView
import com.miritix.headline.mission.response.CarouselList
import com.miritix.headline.mission.response.DailyDetailInfo
import com.miritix.headline.mission.response.DailyTaskInfo
import com.miritix.headline.mission.response.MissionInfo
import com.miritix.headline.mission.response.SignInfo
import com.miritix.headline.user.activity.WebViewActivity
import com.miritix.headline.util.SpUtils
import com.miritix.headline.util.ToastUtil
import com.miritix.headline.widget.DailySignView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.android.synthetic.main.activity_mission_center.*
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class MissionCenterActivity : BaseActivity(),
        DailyTaskExpandRvAdapter.OnItemClickListener,
        DailyTaskRvAdapter.OnItemChildClickListener,
        MissionRvAdapter.OnItemClickListener,
        MissionView,
        BaseQuickAdapter.OnItemClickListener {

    /**
     * Created once in initViews and attached again to mDailySign on every non-empty sign result.
     */
    private lateinit var dailySignView: DailySignView
    private lateinit var dailyTaskAdapter: DailyTaskRvAdapter

    private lateinit var missionAdapter: MissionRvAdapter
    private lateinit var loopImageAdapter: LoopImageRvAdapter
    /**
     * The same list instance is passed to LoopImageRvAdapter, so it must be changed in place, as
     * with clear and addAll; assigning a new list would leave the adapter showing the old one.
     */
    private var carousels = ArrayList<CarouselList>()
    /**
     * Starts non-null; showCarousels makes a new Timer only after onDestroy has set this to null.
     */
    private var loopTimer: Timer? = Timer()
    private var loopTask: TimerTask? = null
    /**
     * Position the carousel last scrolled to; it starts at 0, the first image, so the first tick
     * moves to position 1.
     */
    private var loopIndex = 0
    private lateinit var loadingDialog: QMUITipDialog

    override fun getLayoutId(): Int {
        return R.layout.activity_mission_center
    }

    override fun createPresenter(): BasePresenter<*> {
        return MissionPresenter(this)
    }

    /**
     * The three requests are independent of each other; if the presenter is not a
     * MissionPresenter, the safe cast yields null and nothing is requested.
     */
    override fun loadData() {
        //请求签到数据
        (presenter as? MissionPresenter)?.requestDailySign()
        //请求一般任务
        (presenter as? MissionPresenter)?.requestMissions(false)
        //轮播图
        (presenter as? MissionPresenter)?.requestLoopImages()
    }

    override fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.title = this@MissionCenterActivity.getString(R.string.user_task_center)
            // Posts the same event as onBackPressed, so either way of leaving sends it.
            toolbar.setNavigationOnClickListener {
                EventBus.getDefault().post("update_user_page")
                finish()
            }
        }
        // lateinit, so showLoading and hideLoading must not run before initViews has assigned it.
        loadingDialog = QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(resources.getString(R.string.common_loading))
                .create()


        //签到
        dailySignView = DailySignView(this)

        //日常任务
        dailyTaskAdapter = DailyTaskRvAdapter(this)
        dailyTaskAdapter.setOnItemClickListener(this)
        mDailyTaskRv.layoutManager =
                LinearLayoutManager(this).apply { orientation = LinearLayoutManager.VERTICAL }
        mDailyTaskRv.adapter = dailyTaskAdapter

        //一般任务
        missionAdapter = MissionRvAdapter(this)
        missionAdapter.setOnItemClickListener(this)
        mMissionRv.layoutManager =
                LinearLayoutManager(this).apply { orientation = LinearLayoutManager.VERTICAL }
        mMissionRv.adapter = missionAdapter
        // The mission list sits inside mScrollView, so the adapter's bottom signal scrolls the
        // outer NestedScrollView rather than the list itself.
        missionAdapter.setOnScrollToBottomListener(object : MissionRvAdapter.OnScrollToBottomListener {
            override fun onScrollToBottom() {
                //nestedscrollview滚动到底部
                mScrollView.fullScroll(NestedScrollView.FOCUS_DOWN)
            }
        })
        //轮播图
        loopImageAdapter = LoopImageRvAdapter(carousels)
        mLoopRv.layoutManager =
                LinearLayoutManager(this).apply { orientation = LinearLayoutManager.HORIZONTAL }
        // Makes a fling settle on a single image instead of stopping between two.
        LinearSnapHelper().attachToRecyclerView(mLoopRv)
        mLoopRv.adapter = loopImageAdapter
        // Clicks reach onItemClick(BaseQuickAdapter, ...), which uses the position to index
        // carousels.
        loopImageAdapter.setOnItemClickListener(this)
    }

    /**
     * An empty result leaves the current images and any running timer untouched.
     */
    override fun showCarousels(result: List<CarouselList>) {
        if (result.isNotEmpty()) {
            // Results replace the shown ones, so a second load does not show each image twice.
            carousels.clear()
            carousels.addAll(result)
            loopImageAdapter.notifyDataSetChanged()
            if (loopTimer == null) {
                loopTimer = Timer()
            }
            //轮播图自动滚动
            if (loopTask == null) {
                loopTask = object : TimerTask() {
                    override fun run() {
                        // TimerTask.run executes on the Timer's background thread, so the scroll
                        // is posted to the UI thread.
                        runOnUiThread({
                            // Wraps to the first image after the last; with 3 carousels the index
                            // runs 1, 2, 0, 1... Only a non-empty list replaces carousels, so
                            // size is at least 1 once the task exists.
                            if (loopIndex == carousels.size - 1) {
                                loopIndex = 0
                            } else {
                                loopIndex++
                            }
                            // Jumps straight to the position with no smooth scroll animation.
                            mLoopRv.scrollToPosition(loopIndex)
                        })
                    }
                }
                // A java.util.Timer task can be scheduled only once, so it is scheduled when it is
                // made; onDestroy nulls both fields so a later call builds fresh ones. First
                // advance comes 3000 ms after scheduling, then every 3000 ms.
                loopTimer!!.schedule(loopTask, 3 * 1000L, 3 * 1000L)
            }
        }
    }

    /**
     * Branches on the carousel's type; a type other than 1 to 4 does nothing.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        when (carousels[position].type) {
            1 -> {
                //浏览器打开
                Intent().apply {
                    // This string is the value of Intent.ACTION_VIEW; the chooser lets the user
                    // pick which app opens jumpUrl.
                    action = "android.intent.action.VIEW"
                    data = Uri.parse(carousels[position].jumpUrl)
                }.run {
                    (Intent.createChooser(this, getString(R.string.mission_choice_browser)))
                }.run {
                    startActivity(this)
                }
            }
            2 -> {
                //webview打开
                var flag = SpUtils.instance.getInt("sp_user_status")
                // A status of 1 adds the uid as a query; for example, uid 42 gives
                // ".../community?uid=42". Any other status opens the bare URL.
                if (flag == 1) {
                    startActivity(WebViewActivity.createIntent(
                            this,
                            this@MissionCenterActivity.getString(R.string.user_contact_us),
                            "https://i.app.example/view/community" + "?uid=" + SpUtils.instance.getInt("sp_key_uid"),
                            false
                    ))
                } else {
                    startActivity(WebViewActivity.createIntent(
                            this,
                            this@MissionCenterActivity.getString(R.string.user_contact_us),
                            "https://i.app.example/view/community", false
                    ))
                }

            }
            3 -> {
                //拉好友
                val intent = Intent(this, InviteActivity::class.java)
                startActivity(intent)
            }
            // Opens the server-supplied jumpUrl in the in-app web view with an empty title.
            4 -> {
                //跳服务端获取的url
                startActivity(WebViewActivity.createIntent(
                        this,
                        "",
                        carousels[position].jumpUrl,
                        false
                ))
            }
        }
    }


    override fun showDailySign(signInfo: List<SignInfo>) {

        if (signInfo.isNotEmpty()) {
            // A View can have only one parent, so adding dailySignView again while it is still
            // attached would throw; clearing the container first avoids this.
            if (mDailySign.childCount > 0) {
                mDailySign.removeAllViews()
            }
            mDailySign.addView(dailySignView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT))
            dailySignView.refreshData(signInfo)
        }
    }

    override fun showSignReward(reward: Int) {
        // A reward of 0 shows no toast.
        if (reward != 0) {
            ToastUtil.showRewardToast(this.getString(R.string.mission_gain_coins).format(reward),
                    this.getString(R.string.mission_signed))
        }
    }

    /**
     * Items are added to what the adapter already holds, and nothing is cleared here;
     * notifyDataSetChanged runs once per added item.
     */
    override fun showMissions(missions: List<MissionInfo>) {
        if (missions.isEmpty()) return
        for (info in missions) {
            missionAdapter.items.add(info)
            missionAdapter.notifyDataSetChanged()
        }

    }

    override fun showDailyTasks(tasks: List<DailyTaskInfo>, isCss: Boolean) {

        if (tasks.isEmpty()) return
        // Copies the tasks into a new ArrayList, so the adapter receives a list separate from the
        // caller's.
        val list = ArrayList<DailyTaskInfo>().apply {
            for (task in tasks) {
                add(task)
            }
        }
        // When isCss is true, the existing tasks are replaced; when it is false, the new tasks are
        // added after the current ones.
        if (isCss) {
            //清空后重新添加
            dailyTaskAdapter.tasks.clear()
            // Notifies after clearing, so the view drops the old rows before addTasks runs.
            dailyTaskAdapter.notifyDataSetChanged()
            dailyTaskAdapter.addTasks(list)
        } else {
            //追加
            dailyTaskAdapter.addTasks(list)
        }
    }

    override fun showCompleteReward(reward: Int) {
        ToastUtil.showRewardToast(this.getString(R.string.mission_gain_coins).format(reward),
                this.getString(R.string.mission_completed)
        )
        (presenter as? MissionPresenter)?.requestMissions(true)
    }


    /**
     * Detail clicks are received but ignored.
     */
    override fun onItemClick(info: DailyDetailInfo) {
    }


    override fun onItemChildClick(tasks: List<DailyTaskInfo>, v: View, target: DailyTaskRvAdapter.ClickTarget, position: Int) {
        when {
            // Only the action button reacts; it reports the id of the task at the clicked
            // position.
            v.id == R.id.mDailyActionBtn -> {
                //做任务
                //上报
                val id = tasks[position].id
                (presenter as? MissionPresenter)?.reportDailyTaskActionClick(id) ?: return
            }
        }
    }


    /**
     * Mission item clicks are received but ignored.
     */
    override fun onItemClick(info: MissionInfo, viewHolder: MissionRvAdapter.MissionViewHolder) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the timer thread, and a cancelled Timer cannot schedule again. Setting
        // both fields to null makes a later showCarousels build a fresh timer and task.
        loopTimer?.cancel()
        loopTimer = null
        loopTask?.cancel()
        loopTask = null
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The event is posted after super.onBackPressed.
        EventBus.getDefault().post("update_user_page")
    }

    override fun showLoading() {
        loadingDialog.show()
    }

    override fun hideLoading() {
        loadingDialog.dismiss()
    }
}
