/*
 * Feeds a ViewPager with VideoListFragment pages whose tab titles sit in a parallel list at the
 * same index. Callers replace both lists together through updatePages. getItemPosition then lets
 * the pager drop fragments that are no longer listed.
 */
package com.miritix.headline.video.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.PagerAdapter
import com.miritix.headline.base.adapter.BaseFragmentStateAdapter
import com.miritix.headline.video.fragment.VideoListFragment

class VideoCategoryAdapter(manager: FragmentManager?) : BaseFragmentStateAdapter(manager!!) {

    private val pageFragments = ArrayList<VideoListFragment>()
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
     * Returns POSITION_NONE for a fragment missing from the current list, so the pager removes it
     * after updatePages. A fragment still listed, say at index 2, keeps position 2.
     */
    override fun getItemPosition(item: Any): Int {
        val position = pageFragments.indexOf(item as VideoListFragment)
        return if (position >= 0)
            position
        else
            PagerAdapter.POSITION_NONE
    }

    /**
     * Titles are read by the same index as pages, so titles needs at least as many entries as
     * pages.
     */
    fun updatePages(pages: List<VideoListFragment>, titles: List<String>) {
        pageFragments.clear()
        pageTitles.clear()
        pageFragments.addAll(pages)
        pageTitles.addAll(titles)
        notifyDataSetChanged()
    }
}
