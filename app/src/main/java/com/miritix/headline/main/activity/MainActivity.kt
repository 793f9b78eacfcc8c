/*
 * Hosts four tab fragments (news, video, community, user) in one frame and swaps them by hiding
 * the current one and showing or adding the chosen one. A RadioGroup check change calls
 * switchFragment and sets the status-bar style. The buttons' click listeners then tell a real
 * switch apart from a tap on the tab already shown, which is posted on EventBus as a reselect
 * event. The presenter's activity entries become a chain of MainAdDialogs shown one after another.
 * A saved preference flag, EventBus events and one request code jump to the news tab through
 * performClick, so they follow the same check-then-click path.
 */
package com.miritix.headline.main.activity

import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import cn.jzvd.Jzvd
import com.miritix.headline.R
import com.miritix.headline.ad.AdSdk
import com.miritix.headline.ad.reward.singleton.SingletonGLRewardADHelper
import com.miritix.headline.application.AppManager
import com.miritix.headline.base.activity.BaseActivity
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.community.fragment.CommunityFragment
import com.miritix.headline.config.state.ResultState
import com.miritix.headline.main.dialog.MainAdDialog
import com.miritix.headline.main.presenter.ActivitiesPresenter
import com.miritix.headline.main.view.ActivitiesView
import com.miritix.headline.news.fragment.NewsFragment
import com.miritix.headline.splash.response.ActivitiesInfo
import com.miritix.headline.user.fragment.UserFragment
import com.miritix.headline.util.LogUtil
import com.miritix.headline.util.SpUtils
import com.miritix.headline.util.ToastUtil
import com.miritix.headline.video.fragment.VideoFragment
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus

class MainActivity : BaseActivity(), View.OnClickListener, ActivitiesView {

    /**
     * Time of the last back press that showed the exit toast, in milliseconds; 0 means none yet.
     */
    private var lastBackPressTime = 0L
    /**
     * Set by onCheckedChanged just before onClick runs for the same tap, so that onClick can skip
     * the reselect event when the tap changed tabs.
     */
    private var skipNextClick = false
    /**
     * Tag given only to the community fragment when it is added, so onActivityResult can find it
     * among the manager's fragments.
     */
    private val communityTag = "Community"

    /**
     * Assigned a fresh transaction on every switchFragment call; it must not be read before the
     * first switch.
     */
    private lateinit var fragmentTransaction: FragmentTransaction
    /**
     * Starts as a blank placeholder that never matches a tab fragment, so the first switch always
     * runs.
     */
    private var currentFragment: Fragment = Fragment()

    /**
     * Dialogs built from activity entries, kept in display order; each entry's listeners refer to
     * the next index.
     */
    private val activityDialogs = ArrayList<MainAdDialog>()

    private var isFirstLaunch = true    //是否首次选中新闻页
    /**
     * Cleared once the first dialog is shown; loadData fetches activities only while it is still
     * true.
     */
    private var showActivitiesPending = true    //判断是否显示过活动

    companion object {
        /**
         * Does nothing when the target is already current. Otherwise it hides the current
         * fragment, then either adds the target to mainFrame (first time) or just shows it, so
         * each fragment keeps its state between tabs.
         */
        @JvmStatic
        fun switchFragment(activity: MainActivity, fragment: Fragment) {
            activity.fragmentTransaction = activity.supportFragmentManager.beginTransaction()

            if (activity.currentFragment != fragment) {
                if (activity.currentFragment is CommunityFragment) {
                    // Leaving the community tab pauses a playing video; entering it resumes
                    // playback.
                    if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD?.state == Jzvd.STATE_PLAYING)
                        Jzvd.goOnPlayOnPause()
                }

                val isCommunity = fragment is CommunityFragment
                if (isCommunity) {
                    Jzvd.goOnPlayOnResume()
                }

                activity.fragmentTransaction.hide(activity.currentFragment)
                activity.currentFragment = fragment

                if (!fragment.isAdded) {
                    if (isCommunity) {
                        // Only the community fragment is added with communityTag; the other tabs
                        // are added untagged.
                        activity.fragmentTransaction.add(R.id.mainFrame, fragment, activity.communityTag).show(fragment)
                                .commitAllowingStateLoss()
                    } else {
                        activity.fragmentTransaction.add(R.id.mainFrame, fragment)
                                .show(fragment).commitAllowingStateLoss()
                    }
                } else {
                    activity.fragmentTransaction.show(fragment).commitAllowingStateLoss()
                }
            }
        }
    }

    //点击事件
    override fun onClick(view: View?) {

        // A RadioButton tap first checks the button, which fires onCheckedChanged, and then calls
        // this listener. When the tab changed, skipNextClick is true and is only reset here. When
        // the tab was already current, no check change happens and the reselect event is posted
        // instead.
        when (view?.id ?: return) {
            //新闻页
            R.id.mainNews -> {
                if (currentFragment is NewsFragment && !skipNextClick) {
                    EventBus.getDefault().post(ResultState.NewsTabReselectedEvent())
                    return
                } else
                    skipNextClick = false
            }

            //视频页
            R.id.mainVideo -> {
                if (currentFragment is VideoFragment && !skipNextClick) {
                    EventBus.getDefault().post(ResultState.VideoTabReselectedEvent())
                    return
                } else
                    skipNextClick = false
            }

            //社区页
            R.id.mainCommunity -> {
                if (currentFragment is CommunityFragment && !skipNextClick) {
                    EventBus.getDefault().post(ResultState.CommunityTabReselectedEvent())
                    return
                } else
                    skipNextClick = false
            }
        }
    }

    //显示运营活动弹窗
    override fun showActivities(result: List<ActivitiesInfo>?) {
        // Runs only for a non-empty result. The first dialog is shown at once, and each later one
        // appears when the dialog before it is closed or dismissed.
        if (result != null && result.isNotEmpty()) {
            for (info: ActivitiesInfo in result) {
                val dialog = MainAdDialog(this, info)
                activityDialogs.add(dialog)
            }

            if (activityDialogs.isNotEmpty()) {
                showActivitiesPending = false
                activityDialogs[0].show()

                for (i in 0 until activityDialogs.size) {
                    activityDialogs[i].setOnCloseClickListener(object : MainAdDialog.OnCloseClickListener {
                        override fun onClose() {
                            // The last dialog has no successor, so closing it ends the chain.
                            if (i + 1 < activityDialogs.size) {
                                activityDialogs[i + 1].show()
                            }
                        }
                    })

                    // Any way a dialog goes (closed, cancelled, its action, a failed image) shows the next.
                    activityDialogs[i].setOnDismissListener {
                        if (i + 1 < activityDialogs.size) {
                            activityDialogs[i + 1].show()
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        // A stored true flag means the news tab must be selected on return. The flag is reset
        // afterwards so it fires only once.
        val isOpenNewsPage: Boolean? = SpUtils.getInstance().get("sp_is_open_news_page", false)
        if (isOpenNewsPage != null && isOpenNewsPage) {
            LogUtil.logError("main onResume")
            mainNews.performClick()
            SpUtils.getInstance().put("sp_is_open_news_page", false)
        }
        super.onResume()
    }

    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // First press shows a toast; a second press within 1000 ms exits. Example: presses at 5000
        // and 5600 ms exit (gap 600), but presses at 5000 and 6200 ms (gap 1200) only show the
        // toast again.
        if (currentTime - lastBackPressTime > 1000) {
            ToastUtil.showNormalToast(getString(R.string.common_exit_app))
            lastBackPressTime = currentTime
        } else {
            AppManager.instance.toExitApp(this)
        }
    }

    override fun onMainEvent(event: ResultState.ResultEvent) {
        super.onMainEvent(event)

        when (event) {

            is ResultState.ShowVideoTabEvent -> {
                mainVideo.performClick()
            }

            is ResultState.ShowNewsTabEvent -> {
                mainNews.performClick()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // This request code sends the user to the news tab before the result is forwarded.
        if (requestCode == 22) {
            mainNews.performClick()
        }

        val fragmentManager = supportFragmentManager
        if (fragmentManager.fragments.size > 0) {
            // Forwards the result only to the fragment carrying communityTag.
            for (fragment: Fragment in fragmentManager.fragments) {
                if (fragment.tag == communityTag) {
                    fragment.onActivityResult(requestCode, resultCode, data)
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun isEventBusEnabled(): Boolean = true

    override fun createPresenter(): BasePresenter<*> { return ActivitiesPresenter(applicationContext) }

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun loadData() {

        val isOpenNewsPage: Boolean? = SpUtils.getInstance().get("sp_is_open_news_page", false)

        // Activities are fetched only if none have been shown yet and the open-news flag is not
        // set.
        if (showActivitiesPending && !isOpenNewsPage!!) {
            (presenter as ActivitiesPresenter?)?.getActivities()
        }

        SingletonGLRewardADHelper.getInstance().adLoad(this)
        AdSdk.getInstance().adLoad(this)
    }

    override fun initViews() {

        mainNews.setOnClickListener(this)
        mainVideo.setOnClickListener(this)
        mainCommunity.setOnClickListener(this)

        // Each tab fragment is created once and reused by every later switch.
        val newsFragment = NewsFragment()
        val videoFragment = VideoFragment()
        val communityFragment = CommunityFragment()
        val userFragment = UserFragment()

        mainRadioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {

            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                skipNextClick = true

                val fragment: Fragment? = when (checkedId) {

                    R.id.mainNews -> {
                        // The first news selection comes from initViews with no click after it, so
                        // skipNextClick stays false. Later switches to news set it true to absorb
                        // the click that follows.
                        skipNextClick = !isFirstLaunch
                        isFirstLaunch = false
                        ImmersionBar.with(this@MainActivity)
                                .statusBarDarkFont(false).statusBarColor(R.color.status_bar).init()

                        newsFragment
                    }

                    R.id.mainVideo -> {
                        ImmersionBar.with(this@MainActivity)
                                .statusBarDarkFont(false).statusBarColor(R.color.status_bar).init()

                        videoFragment
                    }

                    R.id.mainCommunity -> {
                        ImmersionBar.with(this@MainActivity)
                                .statusBarDarkFont(true, 0.2f).statusBarColor(R.color.white).init()

                        communityFragment
                    }

                    R.id.mainUser -> {
                        ImmersionBar.with(this@MainActivity)
                                .statusBarDarkFont(true, 0.2f).statusBarColor(R.color.white).init()
                        userFragment
                    }

                    else -> null
                }

                if (fragment != null) {
                    switchFragment(this@MainActivity, fragment)
                }
            }
        })

        // Checking the first child fires onCheckedChanged, which shows the news fragment as the
        // starting tab.
        val newsButton = mainRadioGroup.getChildAt(0) as RadioButton
        newsButton.isChecked = true
    }
}
