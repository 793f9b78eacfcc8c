/*
 * Supplies the two pages of the reading-history pager: news records at position 0 and video
 * records at every other position. The page count is fixed at two.
 */
package com.miritix.headline.user.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.miritix.headline.user.fragment.NewsRecordFragment
import com.miritix.headline.user.fragment.VideoRecordFragment

class ReadingHistoryPageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    /**
     * A new fragment is built on each call; FragmentPagerAdapter only calls this when that page's
     * fragment is not already in the manager.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> {
                NewsRecordFragment()
            }

            else -> {
                VideoRecordFragment()
            }
        }
    }

    override fun getCount(): Int {
        return 2
    }
}
