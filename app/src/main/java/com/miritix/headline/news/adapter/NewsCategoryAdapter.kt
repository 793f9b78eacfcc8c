/*
 * Backs a pager with one news-list fragment per category, keeping the fragments and their tab
 * titles in two parallel lists. updatePages replaces both lists together and then notifies the
 * pager, so titles are looked up by the same position as fragments.
 */
package com.miritix.headline.news.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import com.miritix.headline.base.adapter.BaseFragmentStateAdapter
import com.miritix.headline.news.fragment.NewsListFragment

/**
 * fm is asserted non-null here, so a null FragmentManager throws before the base adapter is built.
 */
class NewsCategoryAdapter(fm: FragmentManager?) : BaseFragmentStateAdapter(fm!!) {
    private val pageFragments = ArrayList<NewsListFragment>()
    private val pageTitles = ArrayList<String>()
    override fun getItem(position: Int): Fragment {
        return pageFragments[position]
    }

    override fun getCount(): Int {
        return pageFragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return pageTitles[position]
    }

    /**
     * After updatePages, a fragment still in the new list keeps its index, and one that was
     * dropped gets POSITION_NONE, so the pager removes it.
     */
    override fun getItemPosition(`object`: Any): Int {
        val index = pageFragments.indexOf(`object` as NewsListFragment)
        return if (index >= 0) index else POSITION_NONE
    }

    fun updatePages(pages: List<NewsListFragment>, categoryNames: List<String>) {
        pageFragments.clear()
        pageTitles.clear()
        pageFragments.addAll(pages)
        pageTitles.addAll(categoryNames)
        notifyDataSetChanged()
    }

}
