/*
 * Shows news categories as tabs over a pager, with one NewsListFragment page per category.
 * lazyLoad asks NewsCategoryPresenter for categories. A channels-saved event from the event bus
 * makes it reload with true. The showCategories and refreshCategories callbacks copy the list into
 * categories, build a tab and a page per entry, and hand pages and titles to the adapter.
 * mInflater and mPageAdapter are lateinit, so initViews must have run before either callback. Tab
 * selection only restyles each tab's custom title view.
 */
package com.miritix.headline.news.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.TabLayout.BaseOnTabSelectedListener
import android.support.design.widget.TabLayout.Tab
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.miritix.headline.R
import com.miritix.headline.base.fragment.BaseFragment
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.config.state.ResultState
import com.miritix.headline.news.activity.NewsChannelActivity
import com.miritix.headline.news.adapter.NewsCategoryAdapter
import com.miritix.headline.news.presenter.NewsCategoryPresenter
import com.miritix.headline.news.response.NewsCategoryEntity
import com.miritix.headline.news.view.NewsCategoryView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.android.synthetic.main.fragment_news_page.*
import java.io.Serializable

/**
 * 新闻列表界面，依赖于NewsListFragment
 */
class NewsFragment : BaseFragment(),
    BaseOnTabSelectedListener<Tab>,View.OnClickListener,NewsCategoryView {

    private lateinit var mPageAdapter: NewsCategoryAdapter
    private lateinit var  mInflater: LayoutInflater
    /**
     * Holds the last non-empty list received; onClick sends it to the channel screen, so nothing
     * opens until categories arrive.
     */
    private val categories:ArrayList<NewsCategoryEntity> = ArrayList()
    private var loadingDialog:QMUITipDialog?=null
    /**
     * fragments and titles are non-null only while a category callback builds them; both are reset
     * to null once handed to the adapter.
     */
    private var fragments: ArrayList<NewsListFragment>?=null
    private var titles: ArrayList<String>?=null

    override fun initViews() {
        mInflater= LayoutInflater.from(requireContext())
        mPageAdapter= NewsCategoryAdapter(childFragmentManager)
        mNewsViewPager.adapter=mPageAdapter
        //缓存全部分类页面
        mNewsViewPager.offscreenPageLimit=100
        // autoRefresh is false, so later adapter changes do not make the tab layout rebuild its
        // tabs from page titles, and the custom tabs from addTab stay.
        mNewsTabLayout.setupWithViewPager(mNewsViewPager, false)
        mNewsTabLayout.addOnTabSelectedListener(this)
        mChannelLl.setOnClickListener(this)
        // The dialog is built once here; showLoading and hideLoading only toggle it.
        loadingDialog=QMUITipDialog.Builder(requireContext()).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create()
    }

    override fun onClick(v: View?) {
        // A null view or id ends the click with no action.
        val id=v?.id?:return
        when(id){
            R.id.mChannelLl->{
                if(categories.isNotEmpty()){
                    // ArrayList implements Serializable, so the cast succeeds; the entities must
                    // also be serializable for the extra to be written.
                    startActivity(Intent(requireContext(), NewsChannelActivity::class.java)
                        .putExtra("list", categories as Serializable)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            }
            else->{}
        }
    }

    override fun useEventBus(): Boolean = true

    override fun getLayoutId(): Int = R.layout.fragment_news_page

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUserVisibleHint(true)
    }

    override fun createPresenter(): BasePresenter<*> {
        return NewsCategoryPresenter(requireContext())
    }

    /**
     * false here and true from onMainEvent are the only difference between the two loads requested
     * by this fragment.
     */
    override fun lazyLoad() {
        (presenter as NewsCategoryPresenter?)?.loadCategories(false)
    }

    /**
     * Repeated calls are harmless: the dialog is shown only when not already showing, and
     * hideLoading mirrors this.
     */
    override fun showLoading() {
        loadingDialog?.run {
            if(!isShowing){
                show()
            }
        }
    }

    override fun hideLoading() {
        loadingDialog?.run {
            if(isShowing){
                dismiss()
            }
        }
    }

    override fun showCategories(categoryList: List<NewsCategoryEntity>) {
        // An empty list is ignored, leaving the current tabs, pages and categories as they are.
        if(categoryList.isNotEmpty()){
            categories.clear()
            categories.addAll(categoryList)
            // Unlike refreshCategories, existing tabs are not removed first, so this path expects
            // an empty tab layout; a second call would append more tabs.
            fragments = ArrayList()
            titles= ArrayList()
            // The tab and page for index i are added in the same pass, so tab i always matches
            // page i and title i.
            for (i in categoryList.indices) {
                val tabTitle = categoryList[i].catName
                /* 新闻子模块列表动态添加分类碎片 */
                val f =
                    NewsListFragment.Factory.newInstance(categoryList[i].catId)
                /* title item 添加*/
                addTab(tabTitle)
                /* 将新闻列表碎片放入list*/
                fragments?.add(f)

                titles?.add(tabTitle)
            }

            //更新适配器数据
            if (null != fragments && null != titles) {
                mPageAdapter.updatePages(fragments!!,titles!!)
                mPageAdapter.notifyDataSetChanged()

                fragments=null
                titles=null
            }
        }
    }

    override fun refreshCategories(categoryList: List<NewsCategoryEntity>) {
        if(categoryList.isNotEmpty()){
            // Clearing tabs first keeps the tab count equal to the new list size, e.g. 5 old and 3
            // new give 3 tabs, not 8.
            mNewsTabLayout.removeAllTabs()
            categories.clear()
            categories.addAll(categoryList)
            fragments = ArrayList()
            titles = ArrayList()
            for (i in categoryList.indices) {
                val tabTitle = categoryList[i].catName
                /* 新闻子模块列表动态添加分类碎片 */
                val f =
                    NewsListFragment.Factory.newInstance(categoryList[i].catId)
                /* title item 添加*/
                addTab(tabTitle)
                /* 将新闻列表碎片放入list*/
                fragments?.add(f)
                titles?.add(tabTitle)
            }

            //更新适配器数据
            if (null != fragments && null != titles) {
                // No notifyDataSetChanged follows here, unlike in showCategories.
                mPageAdapter.updatePages(fragments!!,titles!!)

                fragments=null
                titles=null
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun addTab(title: String) {
        //自定义tabitem布局
        val customView = mInflater.inflate(R.layout.layout_tab_item, null)

        val tab = mNewsTabLayout.newTab()
        (customView.findViewById<TextView>(R.id.tab_item_title)).run {
            text=title
            // 16f matches the unselected style in onTabUnselected; a selected tab grows to 20f.
            textSize=16f
        }
        tab.customView = customView
        mNewsTabLayout.addTab(tab)
    }

    override fun onTabUnselected(tab: Tab?) {
        // Tabs with no custom view or no title view give null and are skipped.
        val tv=tab?.customView?.findViewById(R.id.tab_item_title) as TextView?
        tv?.run {
            textSize=16f
            typeface= Typeface.DEFAULT
            setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        }
    }

    override fun onTabSelected(tab: Tab?) {
        val tv=tab?.customView?.findViewById(R.id.tab_item_title) as TextView?
        tv?.run {
            textSize=20f
            // Only the text size differs between selected and unselected tabs; typeface and white
            // colour are the same in both.
            typeface= Typeface.DEFAULT
            setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        }
    }

    override fun onTabReselected(tab: Tab?) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Empties the adapter's page list when the fragment is destroyed.
        mPageAdapter.fragments.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onMainEvent(event: ResultState.ResultEvent) {
        super.onMainEvent(event)
        // Only NewsChannelsSavedEvent triggers a reload; other events go no further than the base
        // handling.
        if(event is ResultState.NewsChannelsSavedEvent){
            (presenter as NewsCategoryPresenter?)?.loadCategories(true)
        }
    }
}
