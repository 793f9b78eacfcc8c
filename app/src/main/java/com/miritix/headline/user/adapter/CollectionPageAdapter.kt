/*
 * Supplies the two pages of the saved-items screen: position 0 gets a NewsSavedFragment and every
 * other position a VideoSavedFragment. getCount fixes the pager at two pages, and each getItem
 * call builds a new fragment.
 */
package com.miritix.headline.user.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.miritix.headline.user.fragment.NewsSavedFragment
import com.miritix.headline.user.fragment.VideoSavedFragment

/**
 * description: 我的收藏页面
 */

class CollectionPageAdapter(manager: FragmentManager?) : FragmentPagerAdapter(manager) {
    override fun getItem(position: Int): Fragment {
        val fragment: Fragment
        if (position == 0) {
            fragment = NewsSavedFragment()
        } else {
            fragment = VideoSavedFragment()
        }
        return fragment
    }

    override fun getCount() =  2
}
