/*
 * Shows four community pages in a ViewPager linked to a TabLayout whose tabs use custom text
 * views, colored and enlarged while selected. initViews wires the adapter, tab sync and listeners,
 * then builds the fragments and titles in matching order and hands both to the adapter. It then
 * attaches the custom tab views and styles the selected tab. Swiping away from the first two pages
 * pauses a playing Jzvd video, and arriving on those pages calls their onPageShown. Activity
 * results go to the child at the current pager position, and every list-view callback is empty.
 */
package com.miritix.headline.community.fragment

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.widget.TextView
import cn.jzvd.Jzvd
import com.miritix.headline.R
import com.miritix.headline.base.fragment.BaseFragment
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.community.activity.SearchMomentActivity
import com.miritix.headline.community.adapter.CommunityVpAdapter
import com.miritix.headline.community.bean.CommunityPageDataBean
import com.miritix.headline.community.comment.CommunityPagePresenter
import com.miritix.headline.community.fragment.page.PhotoPageFragment
import com.miritix.headline.community.fragment.page.RecommendPageFragment
import com.miritix.headline.community.fragment.page.TextPageFragment
import com.miritix.headline.community.fragment.page.VideoPageFragment
import com.miritix.headline.community.moments.MomentListView
import kotlinx.android.synthetic.main.fragment_community.*

/**
 * 社区
 */
class CommunityFragment : BaseFragment(), MomentListView, TabLayout.OnTabSelectedListener {
    companion object {
    }

    // String resources for the tab labels, index-aligned with fragmentList; both stay null until
    // initViews fills them.
    private var tabTitles: Array<Int>? = null
    private var fragmentList: ArrayList<Fragment>? = null
    // Holds the last position reported by onPageScrolled, which onPageSelected reads as the page
    // being left.
    private var currentPage = 0

    override fun getLayoutId() = R.layout.fragment_community

    override fun createPresenter(): BasePresenter<*> {
        return CommunityPagePresenter(context!!)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        userVisibleHint = true
    }

    override fun lazyLoad() {
    }

    private fun initTabs() {
        tabTitles?.forEachIndexed { i, titleRes ->
            val view = LayoutInflater.from(activity).inflate(R.layout.layout_community_tab_item, null);
            // Titles whose index has no tab are skipped, so this loop only takes effect after the
            // adapter has created the tabs.
            val tab = mCommunityTablayout.getTabAt(i) ?: return@forEachIndexed
            val tvTab = view.findViewById<TextView>(R.id.tv_tab_item)
            tvTab.setText(titleRes)
            tab.setCustomView(view)
        }
        // Finishes by moving the pager to the first page.
        mCommunityViewpager.setCurrentItem(0)
    }

    override fun showLoading() {
    }

    override fun showEmpty() {
    }

    override fun showError() {
    }

    override fun hideLoading() {
    }

    override fun showMoments(momentsList: List<CommunityPageDataBean.Moment>) {
    }

    override fun appendMoments(momentsList: List<CommunityPageDataBean.Moment>) {
    }

    override fun replaceMoments(momentsList: List<CommunityPageDataBean.Moment>) {
    }

    override fun onRefreshComplete() {
    }

    override fun onRefreshStart() {
    }

    override fun removeMoment(mid: String?, position: Int?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        // Reverts to the unselected color at 16sp; the null-safe chain leaves tabs without a
        // custom view untouched.
        tab?.customView?.findViewById<TextView>(R.id.tv_tab_item)?.apply {
            setTextColor(this@CommunityFragment.resources.getColor(R.color.text_unselected_color))
            typeface = Typeface.DEFAULT
            textSize = 16f
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Typeface stays default in both states, so only the color and the 20sp size mark the
        // selected tab.
        tab?.customView?.findViewById<TextView>(R.id.tv_tab_item)?.apply {
            setTextColor(this@CommunityFragment.resources.getColor(R.color.status_bar))
            typeface = Typeface.DEFAULT
            textSize = 20f
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The child is looked up at the pager's current index, and base handling follows; with no
        // child fragments only the base handling runs.
        if (childFragmentManager.fragments.size > 0) {
            val fragment = childFragmentManager.fragments[mCommunityViewpager.getCurrentItem()]
            fragment.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun initViews() {
        val fragmentAdapter = CommunityVpAdapter(childFragmentManager)
        mCommunityViewpager.setAdapter(fragmentAdapter)
        // A limit of 100 keeps all four pages alive while swiping, so none loses its views or
        // state.
        mCommunityViewpager.setOffscreenPageLimit(100)
        // Builds the tabs from the adapter's titles and rebuilds them whenever the adapter reports
        // a data change.
        mCommunityTablayout.setupWithViewPager(mCommunityViewpager)
        mCommunityTablayout.addOnTabSelectedListener(this)
        // The search screen opens from the tab's search icon.
        mCommunitySearchIv.setOnClickListener { startActivity(Intent(context, SearchMomentActivity::class.java)) }

        mCommunityViewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                currentPage = position
            }

            override fun onPageSelected(position: Int) {
                // Leaving page 0 or 1 runs Jzvd.goOnPlayOnPause() when Jzvd.CURRENT_JZVD is non-null
                // and playing.
                if (currentPage == 1 || currentPage == 0) {
                    if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD?.state == Jzvd.STATE_PLAYING)
                        Jzvd.goOnPlayOnPause()
                }
                // Positions 0 and 1 are cast to the types added at those indices below, so
                // reordering fragmentList without changing these casts throws a
                // ClassCastException.
                when (position) {
                    0 -> {
                        (fragmentList?.get(position) as RecommendPageFragment).onPageShown()
                    }
                    1 -> {
                        (fragmentList?.get(position) as VideoPageFragment).onPageShown()
                    }

                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        // The order of additions fixes each page's pager position, and it must match tabTitles and
        // the casts in onPageSelected.
        fragmentList = ArrayList<Fragment>();
        val recommendFragment =
            RecommendPageFragment.newInstance(1)
        val videoFragment =
            VideoPageFragment.newInstance(2)
        val photoFragment =
            PhotoPageFragment.newInstance(3)
        val textFragment = TextPageFragment.newInstance()
        fragmentList?.add(recommendFragment)
        fragmentList?.add(videoFragment)
        fragmentList?.add(photoFragment)
        fragmentList?.add(textFragment)

        tabTitles = arrayOf(R.string.community_tab_recommend, R.string.community_tab_video
            , R.string.community_tab_photo, R.string.community_tab_word)
        if (fragmentList != null && tabTitles != null) {
            fragmentAdapter.setData(fragmentList!!, tabTitles!!)
        }
        // Notifying makes the TabLayout rebuild its tabs from the new data, which is why initTabs
        // runs only afterward.
        fragmentAdapter.notifyDataSetChanged()
        // Custom tab views go onto the tabs the adapter's data has just built.
        initTabs();
        // The current tab was selected when the tabs were built, before it had a custom view, so
        // its selected style is applied here directly.
        onTabSelected(mCommunityTablayout.getTabAt(mCommunityTablayout.selectedTabPosition))
    }

}
