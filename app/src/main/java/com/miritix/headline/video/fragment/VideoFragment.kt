/*
 * Shows video categories as tabs above a ViewPager, with one list fragment per category. The
 * presenter loads the categories and answers through showCategories or showNextCategories. Each of
 * these rebuilds the custom tabs, refills the shared categories list and passes fresh fragment and
 * title lists to the pager adapter, which lazyLoad creates. The tab callbacks switch the text size
 * between 20 for the selected tab and 16 for the rest. Tapping the channel area opens the channel
 * screen with the current categories, and a saved-channels event on the bus loads the categories
 * again.
 */
package com.miritix.headline.video.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.base.fragment.BaseFragment
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.config.state.ResultState
import com.miritix.headline.video.activity.VideoChannelActivity
import com.miritix.headline.video.adapter.VideoCategoryAdapter
import com.miritix.headline.video.callback.CategoryListView
import com.miritix.headline.video.presenter.VideoPresenter
import com.miritix.headline.video.response.VideoCategoryEntity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import java.io.Serializable

class VideoFragment : BaseFragment(),TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>,CategoryListView{

    /**
     * A temporary buffer that is filled while the pages are rebuilt and set back to null once the
     * adapter has taken it.
     */
    private var fragments:ArrayList<VideoListFragment>? = null

    /**
     * The page titles that go with fragments, kept in the same order. This list is nulled together
     * with fragments after the adapter update.
     */
    private var titles:ArrayList<String>? = null

    /**
     * Always the same list instance, cleared and refilled from each non-empty result. The channel
     * click checks it for emptiness before sending it as an extra.
     */
    private val categories = ArrayList<VideoCategoryEntity>()

    private var loadingDialog:QMUITipDialog?=null

    override fun getLayoutId(): Int {
        return R.layout.fragment_video
    }

    override fun createPresenter(): BasePresenter<*> {
        return VideoPresenter(requireContext())
    }

    private lateinit var inflater:LayoutInflater

    private lateinit var pageAdapter : VideoCategoryAdapter

    override fun initViews() {
        // 获取布局填充器
        inflater = LayoutInflater.from(context)
        // The loading dialog is built once here and reused; showLoading and hideLoading only
        // toggle its visibility, skipping a show or dismiss when it is already in that state.
        loadingDialog = QMUITipDialog.Builder(requireContext()).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create()
    }

    override fun lazyLoad() {
        // The cast is to a nullable type, so a null presenter skips the load instead of throwing.
        val presenter = presenter as VideoPresenter?
        presenter?.loadCategories(false)

        pageAdapter = VideoCategoryAdapter(childFragmentManager)
        // 添加页面适配器
        view!!.findViewById<ViewPager>(R.id.mVideoViewPager).adapter = pageAdapter
        // Keeps up to 100 pages on each side of the current one alive, so moving between
        // categories does not recreate their list fragments.
        view!!.findViewById<ViewPager>(R.id.mVideoViewPager).offscreenPageLimit = 100
        // With autoRefresh false, the TabLayout does not rebuild its tabs from the adapter's
        // titles when the adapter changes. That is why the custom tabs made by addTab survive
        // notifyDataSetChanged.
        view!!.findViewById<TabLayout>(R.id.mVideoTabLayout).setupWithViewPager(view!!.findViewById<ViewPager>(R.id.mVideoViewPager), false)
        // 给TabLayout设置选中监听
        view!!.findViewById<TabLayout>(R.id.mVideoTabLayout).addOnTabSelectedListener(this)

        view!!.findViewById<LinearLayout>(R.id.mChannelLl).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(categories.isNotEmpty()){
                    // The list is only sent when at least one category has loaded; before that,
                    // the tap does nothing.
                    startActivity(
                       Intent(requireContext(), VideoChannelActivity::class.java).putExtra(
                            "list",
                            categories as Serializable
                       ).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
            }
        })
    }

    override fun showLoading() {
        loadingDialog?.let {
            if(!it.isShowing)
                it.show()
        }
    }

    override fun hideLoading() {
        loadingDialog?.let {
            if(it.isShowing)
                it.dismiss()
        }
    }

    // 展示栏目列表
    override fun showCategories(categoryList: List<VideoCategoryEntity>) {
        // An empty result returns early and leaves the existing tabs, pages and categories as they
        // were.
        if(categoryList.isNotEmpty()){
            categories.clear()
            categories.addAll(categoryList)
            val size = categoryList.size
            // 实例化视频列表容器
            fragments = ArrayList<VideoListFragment>()
            titles = ArrayList<String>()
            // Each category adds its tab, fragment and title at the same index, so tab, page and
            // title positions line up. For example, two categories give tabs 0 and 1 over pages 0
            // and 1.
            for(i in 0 until size){
                val title = categoryList[i].catName
                val fragment = VideoListFragment.newInstance(categoryList[i].catId)
                addTab(title)
                fragments?.add(fragment)
                titles?.add(title)
            }

            fragments?.let {f ->
                titles?.let { t ->
                    pageAdapter.updatePages(f,t)
                    // Tells the ViewPager that the adapter's page set has changed, so it reads the
                    // new page count and pages.
                    pageAdapter.notifyDataSetChanged()
                    fragments = null
                    titles = null
                }
            }

        }
    }

    override fun showNextCategories(categoryList: List<VideoCategoryEntity>) {
        if(categoryList.isNotEmpty()){
            // The old tabs are removed first, so the new list replaces them instead of being
            // appended after them.
            view!!.findViewById<TabLayout>(R.id.mVideoTabLayout).removeAllTabs()
            categories.clear()
            categories.addAll(categoryList)
            val size = categoryList.size
            // 实例化视频列表容器
            fragments = ArrayList<VideoListFragment>()
            titles = ArrayList<String>()
            for(i in 0 until size){
                val title = categoryList[i].catName
                val fragment = VideoListFragment.newInstance(categoryList[i].catId)
                addTab(title)
                fragments?.add(fragment)
                titles?.add(title)
            }

            // Both buffers were assigned just above, so these let blocks always run here.
            fragments?.let {f ->
                titles?.let { t ->
                    pageAdapter.updatePages(f,t)
                    fragments = null
                    titles = null
                }
            }

        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // 设置当前可见
        userVisibleHint = true
    }


    /**
     * 动态加载选项卡
     */
    @SuppressLint("InflateParams")
    private fun addTab(title:String){
        // 实例化布局视图
        val customView = inflater.inflate(R.layout.layout_tab_item, null)
        // 获取选项卡实例
        val tab = view!!.findViewById<TabLayout>(R.id.mVideoTabLayout).newTab()
        // 获取选项卡下面的文字组件实例
        val textView = customView.findViewById<TextView>(R.id.tab_item_title)
        // 给文字组件设置文字内容
        textView.text = title
        // Starts every new tab at 16, the same size onTabUnselected uses, so tabs begin in the
        // unselected style until one is selected.
        textView.textSize = 16f

        // 将布局视图设置成选项卡的自定义视图
        tab.setCustomView(customView)
        // 将选项卡添加到选项条中
        view!!.findViewById<TabLayout>(R.id.mVideoTabLayout).addTab(tab)
    }

    /**
     * 重写选项卡被选中状态的回调函数
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        // 获取自定义视图中的文本组件
        val textView = tab?.customView?.findViewById<TextView>(R.id.tab_item_title)
        // The text view is null when the tab has no custom view. For example, a tab from the
        // initial setupWithViewPager has none, and styling is then skipped.
        textView?.let {
            it.textSize = 20f
            it.typeface = Typeface.DEFAULT
            it.setTextColor(ContextCompat.getColor(requireContext(),R.color.white))
        }
    }
    /**
     * 重写选项卡重新选中状态的回调函数
     */
    override fun onTabReselected(tab: TabLayout.Tab?) { }
    /**
     * 重写选项卡未选中状态的回调函数
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        // 获取自定义视图中的文本组件
        val textView = tab?.customView?.findViewById<TextView>(R.id.tab_item_title)
        // Resets the size to 16 with the same typeface and white colour as onTabSelected, so only
        // the size marks which tab is selected.
        textView?.let {
            it.textSize = 16f
            it.typeface = Typeface.DEFAULT
            it.setTextColor(ContextCompat.getColor(requireContext(),R.color.white))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The check is needed because lazyLoad may never have run; reading an uninitialized
        // lateinit property would throw UninitializedPropertyAccessException.
        if (::pageAdapter.isInitialized) pageAdapter.fragments.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onMainEvent(event: ResultState.ResultEvent) {
        super.onMainEvent(event)
        // Saved video channels trigger a category reload with true, whereas the first load in lazyLoad
        // passes false.
        if(event is ResultState.VideoChannelsSavedEvent){
            // The same nullable cast as in lazyLoad, so a missing presenter means no reload.
            val presenter = presenter as VideoPresenter?
            presenter?.loadCategories(true)
        }
    }

    /**
     * Returning true subscribes this fragment to the event bus so onMainEvent receives the channel
     * saved events.
     */
    override fun useEventBus(): Boolean {
        return true
    }
}
